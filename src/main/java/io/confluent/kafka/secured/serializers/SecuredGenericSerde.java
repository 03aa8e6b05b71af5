/*
 * Kafka Serde that pairs one secured serializer and one secured deserializer of the same type and
 * forwards configure and close to both. Both sides are configured with the Kafka Streams style
 * cipher prefixes "default.key.serde" or "default.value.serde" instead of the plain client
 * prefixes.
 */
package io.confluent.kafka.secured.serializers;

import java.util.Map;

import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.Serde;
import org.apache.kafka.common.serialization.Serializer;

/**
 * Secured generic serde.
 */
public class SecuredGenericSerde<O, S extends SecuredGenericSerializer<O>, D extends SecuredGenericDeserializer<O>> implements Serde<O> {
  private final S serializer;
  private final D deserializer;

  protected SecuredGenericSerde(S serializer, D deserializer) {
    this.serializer = serializer;
    this.deserializer = deserializer;
  }

  public void configure(Map<String, ?> configs, boolean isKey) {
    // The three-argument configure leaves the encryption prefix null on both sides; only the
    // cipher prefix differs from the standalone defaults.
    this.serializer.configure(configs, isKey, isKey ? "default.key.serde" : "default.value.serde");
    this.deserializer.configure(configs, isKey, isKey ? "default.key.serde" : "default.value.serde");
  }

  /**
   * Closing the serde closes both halves, each of which closes its inner serializer or
   * deserializer.
   */
  public void close() {
    this.serializer.close();
    this.deserializer.close();
  }

  public Serializer<O> serializer() {
    return this.serializer;
  }

  public Deserializer<O> deserializer() {
    return this.deserializer;
  }
}
