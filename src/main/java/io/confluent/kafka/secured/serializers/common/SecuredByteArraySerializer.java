/*
 * Plugs Kafka's ByteArraySerializer into the generic secured serializer as its inner serializer
 * and tags the output type as KAFKA_BYTEARRAY.
 */
package io.confluent.kafka.secured.serializers.common;

import io.confluent.kafka.secured.serializers.SecuredGenericSerializer;
import io.confluent.kafka.secured.serializers.SerializationTypes;

import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.serialization.Serializer;

/**
 * Factory for initializing a byte array serializer
 */
public class SecuredByteArraySerializer extends SecuredGenericSerializer<byte[]> {

  public SecuredByteArraySerializer() { }

  /**
   * The type tag KAFKA_BYTEARRAY matches the inner ByteArraySerializer returned below.
   */
  @Override
  public SerializationTypes getSerializationType() {
    return SerializationTypes.KAFKA_BYTEARRAY;
  }

  /**
   * The prefix is unused, and each call returns a new ByteArraySerializer.
   */
  @Override
  protected Serializer<byte[]> getInnerSerializer(String prefix) {
    return new ByteArraySerializer();
  }

}
