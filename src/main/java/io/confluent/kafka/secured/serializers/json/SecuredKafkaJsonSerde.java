/*
 * Pairs the secured JSON serializer and deserializer into one serde through the generic secured
 * serde base.
 */
package io.confluent.kafka.secured.serializers.json;

import io.confluent.kafka.secured.serializers.SecuredGenericSerde;

public class SecuredKafkaJsonSerde<T> extends SecuredGenericSerde<T, SecuredKafkaJsonSerializer<T>, SecuredKafkaJsonDeserializer<T>> {

    /**
     * Lets callers supply their own serializer and deserializer instances, for example ones that
     * are already configured.
     */
    public SecuredKafkaJsonSerde(SecuredKafkaJsonSerializer<T> serializer,
                                 SecuredKafkaJsonDeserializer<T> deserializer) {
        super(serializer, deserializer);
    }

    /**
     * The no-argument form builds fresh, unconfigured instances of both.
     */
    public SecuredKafkaJsonSerde() {
        super(new SecuredKafkaJsonSerializer<T>(), new SecuredKafkaJsonDeserializer<T>());
    }
}
