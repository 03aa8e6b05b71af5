/*
 * Shared Avro base type over SecuredGenericDeserializer; it adds no members of its own.
 */
package io.confluent.kafka.secured.serializers.avro;

import io.confluent.kafka.secured.serializers.SecuredGenericDeserializer;

public abstract class AbstractSecuredGenericAvroDeserializer<T>
    extends SecuredGenericDeserializer<T> {

}
