/*
 * Byte-array pairing: bytes go through SecuredByteArrayDeserializer, and the plain
 * ByteArraySerializer writes the resulting array out again.
 */
package io.confluent.ksql.secured.serialization.impl;

import io.confluent.kafka.secured.serializers.common.SecuredByteArrayDeserializer;

import org.apache.kafka.common.serialization.ByteArraySerializer;

public class KafkaByteArrayConsumerDeSer extends AbstractKafkaDeSer<byte[]> {
    public KafkaByteArrayConsumerDeSer() {
        super(new SecuredByteArrayDeserializer(), new ByteArraySerializer());
    }
}
