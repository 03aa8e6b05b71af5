// Stand-in for Confluent's Kafka Streams ReflectionAvroSerializer; written from this project's callers, not the maker's code.
package io.confluent.kafka.streams.serdes.avro;

import io.confluent.kafka.serializers.KafkaAvroSerializer;

import java.util.Map;

import org.apache.kafka.common.serialization.Serializer;

/**
 * Writes plain Java objects as Avro, their schema taken by reflection, through
 * {@link KafkaAvroSerializer}.
 *
 * @param <T> the object class
 */
public class ReflectionAvroSerializer<T> implements Serializer<T> {

  private final KafkaAvroSerializer inner = new KafkaAvroSerializer(true) { };

  /** Configures the inner Avro serializer. */
  @Override
  public void configure(Map<String, ?> configs, boolean isKey) {
    inner.configure(configs, isKey);
  }

  /** Serializes the object; null gives null. */
  @Override
  public byte[] serialize(String topic, T object) {
    return inner.serialize(topic, object);
  }
}
