/*
 * Runs byte arrays through a single SecuredByteArrayDeserializer and returns its output directly.
 * Unlike the AbstractKafkaDeSer subclasses, there is no serializer step afterwards. configure must
 * precede execute, since the deserializer only receives its settings and prefix there.
 */
package io.confluent.ksql.secured.serialization.impl;

import io.confluent.kafka.secured.serializers.common.SecuredByteArrayDeserializer;
import io.confluent.ksql.secured.serialization.KafkaDeSer;

import java.util.Map;

import org.apache.kafka.common.header.Headers;

public class KafkaBytesConsumerDeSer implements KafkaDeSer {
    private final SecuredByteArrayDeserializer deserializer;

    public KafkaBytesConsumerDeSer() {
        this.deserializer = new SecuredByteArrayDeserializer();
    }

    @Override
    public void configure(final Map<String, ?> config, final boolean isKey, final String configurationPrefix) {
        deserializer.configure(config, isKey, configurationPrefix);
    }

    @Override
    public <V> ValueAndSize<V> execute(final String topic, final Headers headers, final V data,
                                       final int originalDataSize) {
        // Non-byte data is returned unchanged with the caller's size. For byte arrays, the size
        // becomes the length of the deserializer's output.
        if (!(data instanceof byte[])) {
            return new ValueAndSize<>(data, originalDataSize);
        }

        final byte[] decryptedData = deserializer.deserialize(topic, headers, (byte[]) data);
        return new ValueAndSize<>(decryptedData);
    }
}
