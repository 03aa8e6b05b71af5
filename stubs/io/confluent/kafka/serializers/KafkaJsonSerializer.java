// Stand-in for Confluent's KafkaJsonSerializer; written from this project's callers, not the maker's code.
package io.confluent.kafka.serializers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.serialization.Serializer;

/**
 * Writes values as JSON with Jackson.
 *
 * @param <T> the type of the values
 */
public class KafkaJsonSerializer<T> implements Serializer<T> {

  /**
   * Ignores settings, unlike Confluent's, which reads json.indent.output.
   */
  private final ObjectMapper mapper = new ObjectMapper();

  /** Writes the value as JSON; null gives null. */
  @Override
  public byte[] serialize(String topic, T data) {
    if (data == null) {
      return null;
    }
    try {
      return mapper.writeValueAsBytes(data);
    } catch (JsonProcessingException e) {
      throw new SerializationException("Error serializing JSON for topic " + topic, e);
    }
  }
}
