/*
 * Collects a registry client and an optional configuration prefix, and lets the subclass fill a
 * fresh property map. It then creates the policy and calls configure on it with the prefix, that
 * map and the client.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public abstract class AbstractPolicyBuilder<T extends AbstractPolicy> {

  protected SchemaRegistryClient schemaRegistry;
  protected String configurationPrefix;

  /**
   * These setters return the raw base type, so subclass setters such as withSubjectName must come
   * earlier in a chain.
   */
  public AbstractPolicyBuilder withConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  public AbstractPolicyBuilder withSchemaRegistry(SchemaRegistryClient schemaRegistry) {
    this.schemaRegistry = schemaRegistry;
    return this;
  }

  protected AbstractPolicyBuilder() {
  }

  public T build() {
    // A missing registry client fails here with NullPointerException before any instance is made.
    Objects.requireNonNull(schemaRegistry);
    Map<String, Object> properties = new HashMap<>();
    buildProperties(properties);
    T instance = getInstance();
    instance.configure(configurationPrefix, properties, schemaRegistry);
    return instance;
  }

  protected abstract void buildProperties(
      Map<String, Object> properties
  );

  protected abstract T getInstance();
}
