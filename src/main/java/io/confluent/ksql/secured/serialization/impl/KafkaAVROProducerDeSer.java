/*
 * Producer-side Avro pairing, the mirror of the consumer one: a plain KafkaAvroDeserializer reads
 * the bytes and SecuredKafkaAvroSerializer writes them back.
 */
package io.confluent.ksql.secured.serialization.impl;

import io.confluent.kafka.secured.serializers.avro.SecuredKafkaAvroSerializer;
import io.confluent.kafka.serializers.KafkaAvroDeserializer;

public class KafkaAVROProducerDeSer extends AbstractKafkaDeSer<Object> {
    public KafkaAVROProducerDeSer() {
        super(new KafkaAvroDeserializer(), new SecuredKafkaAvroSerializer());
    }
}
