// Stand-in for Confluent's KafkaJsonDeserializer; written from this project's callers, not the maker's code.
package io.confluent.kafka.serializers;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Deserializer;

/**
 * Reads JSON with Jackson into maps, lists and plain values.
 *
 * @param <T> the type the caller takes the values as
 */
public class KafkaJsonDeserializer<T> implements Deserializer<T> {

  private final ObjectMapper mapper = new ObjectMapper();

  /** Reads the JSON; null gives null. */
  @Override
  @SuppressWarnings("unchecked")
  public T deserialize(String topic, byte[] data) {
    if (data == null) {
      return null;
    }
    try {
      return (T) mapper.readValue(data, Object.class);
    } catch (IOException e) {
      throw new SerializationException("Error deserializing JSON for topic " + topic, e);
    }
  }
}
