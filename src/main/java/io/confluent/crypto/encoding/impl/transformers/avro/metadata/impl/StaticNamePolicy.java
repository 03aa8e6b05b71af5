/*
 * Reads one metadata subject name from configuration and uses it for every object schema, whatever
 * the topic or registry subject. The cache key still includes the object schema, so each schema
 * gets its own provider built from the same metadata.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;

import java.util.Map;

import org.apache.avro.Schema;

/**
 * Uses static name specified in configuration.
 * <p>
 * For example,, "com.somn.Metadata" will map metadata subject to " com.somn.Metadata"
 */
public class StaticNamePolicy extends AbstractPolicy {
  private String subjectName;

  public StaticNamePolicy() {
    super();
  }

  protected StaticNamePolicy(MetadataSupplier metadataSupplier) {
    super(metadataSupplier);
  }

  @Override
  public void configure(String configurationPrefix,
      Map<String, ?> properties, SchemaRegistryClient schemaRegistry) {
    // Runs the parent setup first. The name is then required, and a missing
    // encryption.metadata.name fails with Kafka's ConfigException.
    super.configure(configurationPrefix, properties, schemaRegistry);
    StaticNamePolicyCfg cfg = new StaticNamePolicyCfg(configurationPrefix, properties);
    subjectName = cfg.getString(StaticNamePolicyCfg.METADATA_NAME);
  }

  @Override
  protected String getMetaDataSubject(String topic, String subject, Schema objectSchema) {
    return this.subjectName;
  }
}
