// Stand-in for Confluent's Kafka Streams ReflectionAvroDeserializer; written from this project's callers, not the maker's code.
package io.confluent.kafka.streams.serdes.avro;

import io.confluent.kafka.serializers.KafkaAvroDeserializer;

import java.util.Map;

import org.apache.kafka.common.serialization.Deserializer;

/**
 * Reads Avro data into plain Java objects by reflection, through {@link KafkaAvroDeserializer}.
 *
 * @param <T> the object class
 */
public class ReflectionAvroDeserializer<T> implements Deserializer<T> {

  private final KafkaAvroDeserializer inner;

  /** Creates a deserializer into {@code type}, whose reflected schema is the reader schema. */
  public ReflectionAvroDeserializer(Class<T> type) {
    inner = new KafkaAvroDeserializer(type) { };
  }

  /** Configures the inner Avro deserializer. */
  @Override
  public void configure(Map<String, ?> configs, boolean isKey) {
    inner.configure(configs, isKey);
  }

  /** Deserializes the object; null gives null. */
  @Override
  @SuppressWarnings("unchecked")
  public T deserialize(String topic, byte[] bytes) {
    return (T) inner.deserialize(topic, bytes);
  }
}
