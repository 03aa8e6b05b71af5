/*
 * Maps a SerializationTypes value to a new KafkaDeSer. Each pairs a secured deserializer with a
 * plain serializer. Every call builds a fresh, unconfigured instance, so callers must call
 * configure before execute.
 */
package io.confluent.ksql.secured.serialization;

import io.confluent.kafka.secured.serializers.SerializationTypes;
import io.confluent.ksql.secured.serialization.impl.KafkaAVROConsumerDeSer;
import io.confluent.ksql.secured.serialization.impl.KafkaByteArrayConsumerDeSer;
import io.confluent.ksql.secured.serialization.impl.KafkaByteBufferConsumerDeSer;
import io.confluent.ksql.secured.serialization.impl.KafkaJSONConsumerDeSer;
import io.confluent.ksql.secured.serialization.impl.KafkaStringConsumerDeSer;

public class DeSerFactory {
    /**
     * Getter of the Serialization factory
     * @param serializationType serialization type (corresponds to ksql data format)
     * @return an instance of the Serialization factory
     */
    public static KafkaDeSer getInstance(final SerializationTypes serializationType) {
        switch (serializationType) {
            case AVRO:
                return new KafkaAVROConsumerDeSer();
            case JSON:
                return new KafkaJSONConsumerDeSer();
            case KAFKA_BYTEARRAY:
                return new KafkaByteArrayConsumerDeSer();
            case KAFKA_BYTEBUFFER:
                return new KafkaByteBufferConsumerDeSer();
            case KAFKA_STRING:
                return new KafkaStringConsumerDeSer();
            // Any type not listed above yields null rather than an exception, so callers must
            // check the result. A null argument throws NullPointerException at the switch.
            default:
                return null;
        }
    }
}
