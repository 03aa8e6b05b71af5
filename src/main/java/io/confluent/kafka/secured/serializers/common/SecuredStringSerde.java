/*
 * Pairs the secured String serializer and deserializer into one serde through the generic secured
 * serde base class.
 */
package io.confluent.kafka.secured.serializers.common;

import io.confluent.kafka.secured.serializers.SecuredGenericSerde;

public class SecuredStringSerde
    extends SecuredGenericSerde<
    String,
    SecuredStringSerializer,
    SecuredStringDeserializer
    > {

  public SecuredStringSerde(SecuredStringSerializer serializer,
                               SecuredStringDeserializer deserializer) {
    super(serializer, deserializer);
  }

  /**
   * The default constructor builds new instances of both halves, while the two-argument form lets
   * callers supply their own.
   */
  public SecuredStringSerde() {
    super(new SecuredStringSerializer(),
        new SecuredStringDeserializer());
  }

}
