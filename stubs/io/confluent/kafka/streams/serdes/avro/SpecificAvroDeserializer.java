// Stand-in for Confluent's Kafka Streams SpecificAvroDeserializer; written from this project's callers, not the maker's code.
package io.confluent.kafka.streams.serdes.avro;

import io.confluent.kafka.serializers.KafkaAvroDeserializer;

import java.util.HashMap;
import java.util.Map;

import org.apache.avro.specific.SpecificRecord;
import org.apache.kafka.common.serialization.Deserializer;

/**
 * Reads Avro specific records through {@link KafkaAvroDeserializer}, with the specific reader
 * always on.
 *
 * @param <T> the record class
 */
public class SpecificAvroDeserializer<T extends SpecificRecord> implements Deserializer<T> {

  private final KafkaAvroDeserializer inner = new KafkaAvroDeserializer();

  /** Configures the inner Avro deserializer with {@code specific.avro.reader} on. */
  @Override
  public void configure(Map<String, ?> configs, boolean isKey) {
    Map<String, Object> specific = new HashMap<>(configs);
    specific.put("specific.avro.reader", true);
    inner.configure(specific, isKey);
  }

  /** Deserializes the record; null gives null. */
  @Override
  @SuppressWarnings("unchecked")
  public T deserialize(String topic, byte[] bytes) {
    return (T) inner.deserialize(topic, bytes);
  }
}
