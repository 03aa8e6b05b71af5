/*
 * ByteBuffer pairing: SecuredByteBufferDeserializer yields a ByteBuffer from the incoming bytes,
 * and the plain ByteBufferSerializer turns it back into a byte array.
 */
package io.confluent.ksql.secured.serialization.impl;

import io.confluent.kafka.secured.serializers.common.SecuredByteBufferDeserializer;

import java.nio.ByteBuffer;

import org.apache.kafka.common.serialization.ByteBufferSerializer;

public class KafkaByteBufferConsumerDeSer extends AbstractKafkaDeSer<ByteBuffer> {
    public KafkaByteBufferConsumerDeSer() {
        super(new SecuredByteBufferDeserializer(), new ByteBufferSerializer());
    }
}
