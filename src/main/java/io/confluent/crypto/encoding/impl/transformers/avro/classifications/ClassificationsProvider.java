/*
 * Supplies classifications, either the latest set or one resolved from record headers. It must be
 * configured with a prefix, options and a registry client.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.classifications;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;

import java.util.Map;

import org.apache.kafka.common.header.Headers;

public interface ClassificationsProvider {
  Classifications getLatestClassifications();

  Classifications getClassifications(Headers headers);

  ClassificationsProvider configure(String configPrefix, Map<String, ?> options,
                                    SchemaRegistryClient schemaRegistryClient);
}
