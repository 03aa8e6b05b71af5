/*
 * Consumer-side Avro pairing: SecuredKafkaAvroDeserializer reads the bytes and a plain
 * KafkaAvroSerializer writes the resulting object back out.
 */
package io.confluent.ksql.secured.serialization.impl;

import io.confluent.kafka.secured.serializers.avro.SecuredKafkaAvroDeserializer;
import io.confluent.kafka.serializers.KafkaAvroSerializer;

public class KafkaAVROConsumerDeSer extends AbstractKafkaDeSer<Object> {
    public KafkaAVROConsumerDeSer() {
        super(new SecuredKafkaAvroDeserializer(), new KafkaAvroSerializer());
    }
}
