/*
 * Gives the generic secured deserializer a KafkaJsonDeserializer as its inner deserializer, so
 * decoding of the payload itself is delegated to it.
 */
package io.confluent.kafka.secured.serializers.json;

import io.confluent.kafka.secured.serializers.SecuredGenericDeserializer;
import io.confluent.kafka.serializers.KafkaJsonDeserializer;

import org.apache.kafka.common.serialization.Deserializer;

public class SecuredKafkaJsonDeserializer<T> extends SecuredGenericDeserializer<T> {
    /**
     * Ignores the configuration prefix and returns a new, raw-typed instance on every call.
     */
    @Override
    protected Deserializer<T> getInnerDeserializer(String configurationPrefix) {
        return new KafkaJsonDeserializer();
    }
}
