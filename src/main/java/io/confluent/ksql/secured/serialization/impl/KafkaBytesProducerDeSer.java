/*
 * Mirror of the bytes consumer: byte arrays go through a single SecuredByteArraySerializer, and
 * its output is returned as is, with no deserializing step first. The serializer gets the prefix
 * in configure, which must run before execute.
 */
package io.confluent.ksql.secured.serialization.impl;

import io.confluent.kafka.secured.serializers.common.SecuredByteArraySerializer;
import io.confluent.ksql.secured.serialization.KafkaDeSer;

import java.util.Map;

import org.apache.kafka.common.header.Headers;

public class KafkaBytesProducerDeSer implements KafkaDeSer {

    private final SecuredByteArraySerializer serializer;

    public KafkaBytesProducerDeSer() {
        this.serializer = new SecuredByteArraySerializer();
    }

    @Override
    public void configure(final Map<String, ?> config, final boolean isKey, final String configurationPrefix) {
        serializer.configure(config, isKey, configurationPrefix);
    }

    @Override
    public <V> ValueAndSize<V> execute(final String topic, final Headers headers, final V data,
                                       final int originalDataSize) {
        // Non-byte input returns unchanged with originalDataSize. Byte output is sized by its own
        // length.
        if (!(data instanceof byte[])) {
            return new ValueAndSize<>(data, originalDataSize);
        }

        final byte[] encryptedData = serializer.serialize(topic, headers, (byte[]) data);
        return new ValueAndSize<>(encryptedData);
    }
}
