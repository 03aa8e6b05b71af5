/*
 * String pairing: SecuredStringDeserializer yields a String from the bytes, and the plain
 * StringSerializer encodes it back into a byte array.
 */
package io.confluent.ksql.secured.serialization.impl;

import io.confluent.kafka.secured.serializers.common.SecuredStringDeserializer;

import org.apache.kafka.common.serialization.StringSerializer;

public class KafkaStringConsumerDeSer extends AbstractKafkaDeSer<String> {
    public KafkaStringConsumerDeSer() {
        super(new SecuredStringDeserializer(), new StringSerializer());
    }
}
