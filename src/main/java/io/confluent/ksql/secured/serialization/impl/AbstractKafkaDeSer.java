/*
 * Base for KafkaDeSer implementations that turn a byte array into a typed object with one
 * deserializer, then straight back into bytes with a serializer of the same type. configure must
 * run before execute so that both halves are configured from the same map. execute only transforms
 * byte arrays.
 */
package io.confluent.ksql.secured.serialization.impl;

import io.confluent.kafka.secured.serializers.SecuredGenericDeserializer;
import io.confluent.kafka.secured.serializers.SecuredGenericSerializer;
import io.confluent.ksql.secured.serialization.KafkaDeSer;

import java.util.Map;
import java.util.Objects;

import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.Serializer;

public abstract class AbstractKafkaDeSer<T> implements KafkaDeSer {
    private final Deserializer<T> deserializer;

    private final Serializer<T> serializer;

    public AbstractKafkaDeSer(final Deserializer<T> deserializer,
                              final Serializer<T> serializer) {
        this.deserializer = deserializer;
        this.serializer = serializer;
    }

    @Override
    public void configure(final Map<String, ?> config, final boolean isKey, final String configurationPrefix) {
        Objects.requireNonNull(config, "Configuration");
        // Secured deserializers and serializers get the prefix passed twice through their
        // four-argument configure. Any other implementation gets the plain Kafka configure, which
        // receives no prefix.
        if (deserializer instanceof SecuredGenericDeserializer) {
            ((SecuredGenericDeserializer) deserializer).configure(config, isKey,
                    configurationPrefix, configurationPrefix);
        } else {
            deserializer.configure(config, isKey);
        }

        if (serializer instanceof SecuredGenericSerializer) {
            ((SecuredGenericSerializer) serializer).configure(config, isKey,
                    configurationPrefix, configurationPrefix);
        } else {
            serializer.configure(config, isKey);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V> ValueAndSize<V> execute(final String topic, final Headers headers, final V data,
                                       final int originalDataSize) {
        // Anything that is not a byte array comes back as is with the caller's size, so
        // originalDataSize is used only on this path.
        if (!(data instanceof byte[])) {
            return new ValueAndSize<>(data, originalDataSize);
        }

        final T transformedObject = deserializer.deserialize(topic, headers, (byte[]) data);
        // Here the size is the length of the re-serialized array, not originalDataSize.
        return new ValueAndSize<>(serializer.serialize(topic, headers, transformedObject));
    }
}
