/*
 * Plugs Kafka's ByteBufferDeserializer into the generic secured deserializer as its inner
 * deserializer for ByteBuffer values.
 */
package io.confluent.kafka.secured.serializers.common;

import io.confluent.kafka.secured.serializers.SecuredGenericDeserializer;

import java.nio.ByteBuffer;

import org.apache.kafka.common.serialization.ByteBufferDeserializer;
import org.apache.kafka.common.serialization.Deserializer;

/**
 * Factory for initializing a byte buffer deserializer
 */
public class SecuredByteBufferDeserializer extends SecuredGenericDeserializer<ByteBuffer> {

  public SecuredByteBufferDeserializer() { }

  /**
   * The prefix is ignored, and each call returns a new ByteBufferDeserializer, so no state is
   * shared between calls.
   */
  @Override
  protected Deserializer<ByteBuffer> getInnerDeserializer(String prefix) {
    return new ByteBufferDeserializer();
  }

}
