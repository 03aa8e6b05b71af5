/*
 * Plugs Kafka's ByteBufferSerializer into the generic secured serializer as its inner serializer
 * and tags the output type as KAFKA_BYTEBUFFER.
 */
package io.confluent.kafka.secured.serializers.common;

import io.confluent.kafka.secured.serializers.SecuredGenericSerializer;
import io.confluent.kafka.secured.serializers.SerializationTypes;

import java.nio.ByteBuffer;

import org.apache.kafka.common.serialization.ByteBufferSerializer;
import org.apache.kafka.common.serialization.Serializer;

/**
 * Factory for initializing a byte buffer serializer
 */
public class SecuredByteBufferSerializer extends SecuredGenericSerializer<ByteBuffer> {

  public SecuredByteBufferSerializer() { }

  /**
   * The type tag KAFKA_BYTEBUFFER matches the inner ByteBufferSerializer returned below.
   */
  @Override
  public SerializationTypes getSerializationType() {
    return SerializationTypes.KAFKA_BYTEBUFFER;
  }

  /**
   * The prefix is unused, and each call returns a new ByteBufferSerializer.
   */
  @Override
  protected Serializer<ByteBuffer> getInnerSerializer(String prefix) {
    return new ByteBufferSerializer();
  }

}
