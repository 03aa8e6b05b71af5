/*
 * Pairs the secured ByteBuffer serializer and deserializer into one serde through the generic
 * secured serde base class.
 */
package io.confluent.kafka.secured.serializers.common;

import io.confluent.kafka.secured.serializers.SecuredGenericSerde;

import java.nio.ByteBuffer;

public class SecuredByteBufferSerde
    extends SecuredGenericSerde<
    ByteBuffer,
    SecuredByteBufferSerializer,
    SecuredByteBufferDeserializer
    > {

  public SecuredByteBufferSerde(SecuredByteBufferSerializer serializer,
                               SecuredByteBufferDeserializer deserializer) {
    super(serializer, deserializer);
  }

  /**
   * The default constructor builds new instances of both halves, while the two-argument form lets
   * callers supply their own.
   */
  public SecuredByteBufferSerde() {
    super(new SecuredByteBufferSerializer(),
        new SecuredByteBufferDeserializer());
  }

}
