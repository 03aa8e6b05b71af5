/*
 * Secured serializer for JSON: it reports JSON as its serialization type and delegates the payload
 * encoding to KafkaJsonSerializer.
 */
package io.confluent.kafka.secured.serializers.json;

import io.confluent.kafka.secured.serializers.SecuredGenericSerializer;
import io.confluent.kafka.secured.serializers.SerializationTypes;
import io.confluent.kafka.serializers.KafkaJsonSerializer;

import org.apache.kafka.common.serialization.Serializer;

public class SecuredKafkaJsonSerializer<T> extends SecuredGenericSerializer<T> {

    /**
     * Tells the generic secured serializer which serialization type this subclass stands for.
     */
    @Override
    public SerializationTypes getSerializationType() {
        return SerializationTypes.JSON;
    }

    /**
     * Ignores the configuration prefix and returns a new, raw-typed instance on every call.
     */
    @Override
    protected Serializer<T> getInnerSerializer(String configurationPrefix) {
        return new KafkaJsonSerializer();
    }
}
