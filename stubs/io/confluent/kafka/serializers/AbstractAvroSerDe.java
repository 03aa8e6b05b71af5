// Stand-in for Confluent's common base of its Avro serializer and deserializer; written from this project's callers, not the maker's code.
package io.confluent.kafka.serializers;

import io.confluent.kafka.schemaregistry.client.InMemorySchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.serializers.subject.TopicNameStrategy;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import java.util.Map;

import org.apache.avro.Schema;
import org.apache.kafka.common.config.ConfigException;
import org.apache.kafka.common.utils.Utils;

/**
 * What the Avro serializer and deserializer share: the schema registry and the subject name
 * strategies for keys and values.
 */
public abstract class AbstractAvroSerDe {

  /** The schema registry, set by {@link #configureSerDe}. */
  protected SchemaRegistryClient schemaRegistry;
  /** Names the subjects of record keys. */
  protected SubjectNameStrategy<?> keySubjectNameStrategy;
  /** Names the subjects of record values. */
  protected SubjectNameStrategy<?> valueSubjectNameStrategy;

  /**
   * Reads {@code schema.registry.url} (required) and {@code key.subject.name.strategy} /
   * {@code value.subject.name.strategy} (a class name or class; {@link TopicNameStrategy}).
   */
  protected void configureSerDe(Map<String, ?> configs) {
    Object url = configs.get("schema.registry.url");
    if (url == null) {
      throw new ConfigException("schema.registry.url", null, "is required");
    }
    schemaRegistry = InMemorySchemaRegistryClient.forUrl(url.toString());
    keySubjectNameStrategy = strategy(configs, "key.subject.name.strategy");
    valueSubjectNameStrategy = strategy(configs, "value.subject.name.strategy");
  }

  /** Asks the key or value strategy for the subject of a schema ({@code value} is unused). */
  @SuppressWarnings("unchecked")
  protected String getSubjectName(String topic, boolean isKey, Object value, Schema schema) {
    SubjectNameStrategy<?> strategy = isKey ? keySubjectNameStrategy : valueSubjectNameStrategy;
    return ((SubjectNameStrategy<Schema>) strategy).subjectName(topic, isKey, schema);
  }

  private static SubjectNameStrategy<?> strategy(Map<String, ?> configs, String name) {
    Object setting = configs.get(name);
    SubjectNameStrategy<?> strategy;
    try {
      if (setting == null) {
        strategy = new TopicNameStrategy();
      } else if (setting instanceof Class) {
        strategy = (SubjectNameStrategy<?>) Utils.newInstance((Class<?>) setting);
      } else {
        strategy = Utils.newInstance(setting.toString(), SubjectNameStrategy.class);
      }
    } catch (ClassNotFoundException | RuntimeException e) {
      throw new ConfigException(name, setting, "not a usable SubjectNameStrategy: " + e);
    }
    strategy.configure(configs);
    return strategy;
  }
}
