/*
 * JSON pairing: SecuredKafkaJsonDeserializer turns the bytes into an object, which the plain
 * KafkaJsonSerializer writes back to bytes.
 */
package io.confluent.ksql.secured.serialization.impl;

import io.confluent.kafka.secured.serializers.json.SecuredKafkaJsonDeserializer;
import io.confluent.kafka.serializers.KafkaJsonSerializer;

public class KafkaJSONConsumerDeSer extends AbstractKafkaDeSer<Object> {

    public KafkaJSONConsumerDeSer() {
        super(new SecuredKafkaJsonDeserializer<>(), new KafkaJsonSerializer());
    }
}
