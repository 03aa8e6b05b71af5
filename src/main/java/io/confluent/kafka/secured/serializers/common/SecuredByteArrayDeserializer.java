/*
 * Plugs Kafka's ByteArrayDeserializer into the generic secured deserializer as its inner
 * deserializer for byte[] values.
 */
package io.confluent.kafka.secured.serializers.common;

import io.confluent.kafka.secured.serializers.SecuredGenericDeserializer;

import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.Deserializer;

/**
 * Factory for initializing a byte array deserializer
 */
public class SecuredByteArrayDeserializer extends SecuredGenericDeserializer<byte[]> {

  public SecuredByteArrayDeserializer() { }

  /**
   * The prefix is ignored, and each call returns a new ByteArrayDeserializer.
   */
  @Override
  protected Deserializer<byte[]> getInnerDeserializer(String prefix) {
    return new ByteArrayDeserializer();
  }

}
