/*
 * Looks up classifications by name, applies them to a property map and returns a map, and writes
 * itself into Kafka headers under a fixed key.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.classifications;

import java.util.Map;

import org.apache.kafka.common.header.Headers;

public interface Classifications {
  String CLASSIFICATIONS_HEADER_KEY = "classifications";

  Classification getClassification(String name);

  Map<String, Object> apply(Map<String, Object> properties);

  void toHeader(Headers headers);
}
