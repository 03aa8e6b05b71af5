/*
 * Shared Avro base over SecuredGenericSerializer. Its only addition reports AVRO as the
 * serialization type for every subclass that does not override it.
 */
package io.confluent.kafka.secured.serializers.avro;

import io.confluent.kafka.secured.serializers.SecuredGenericSerializer;
import io.confluent.kafka.secured.serializers.SerializationTypes;

public abstract class AbstractSecuredGenericAvroSerializer<T>
    extends SecuredGenericSerializer<T> {

  @Override
  public SerializationTypes getSerializationType() {
    return SerializationTypes.AVRO;
  }

}
