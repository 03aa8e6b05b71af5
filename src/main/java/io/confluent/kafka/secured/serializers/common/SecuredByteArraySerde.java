/*
 * Pairs the secured byte-array serializer and deserializer into one serde through the generic
 * secured serde base class.
 */
package io.confluent.kafka.secured.serializers.common;

import io.confluent.kafka.secured.serializers.SecuredGenericSerde;

public class SecuredByteArraySerde
    extends SecuredGenericSerde<
    byte [],
    SecuredByteArraySerializer,
    SecuredByteArrayDeserializer
    > {

  public SecuredByteArraySerde(SecuredByteArraySerializer serializer,
                               SecuredByteArrayDeserializer deserializer) {
    super(serializer, deserializer);
  }

  /**
   * The default constructor builds new instances of both halves, while the two-argument form lets
   * callers supply their own.
   */
  public SecuredByteArraySerde() {
    super(new SecuredByteArraySerializer(),
        new SecuredByteArrayDeserializer());
  }

}
