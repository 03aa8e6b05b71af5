// Stand-in for Confluent's Kafka Streams SpecificAvroSerializer; written from this project's callers, not the maker's code.
package io.confluent.kafka.streams.serdes.avro;

import io.confluent.kafka.serializers.KafkaAvroSerializer;

import java.util.Map;

import org.apache.avro.specific.SpecificRecord;
import org.apache.kafka.common.serialization.Serializer;

/**
 * Writes Avro specific records through {@link KafkaAvroSerializer}.
 *
 * @param <T> the record class
 */
public class SpecificAvroSerializer<T extends SpecificRecord> implements Serializer<T> {

  private final KafkaAvroSerializer inner = new KafkaAvroSerializer();

  /** Configures the inner Avro serializer. */
  @Override
  public void configure(Map<String, ?> configs, boolean isKey) {
    inner.configure(configs, isKey);
  }

  /** Serializes the record; null gives null. */
  @Override
  public byte[] serialize(String topic, T record) {
    return inner.serialize(topic, record);
  }
}
