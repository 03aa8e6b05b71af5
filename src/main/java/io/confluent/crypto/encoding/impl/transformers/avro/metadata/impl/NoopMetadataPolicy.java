/*
 * Returns null for both lookups and turns field processing off, so it supplies no metadata for any
 * schema.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl;

import io.confluent.crypto.encoding.impl.transformers.avro.metadata.MetadataPolicy;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.MetadataProvider;

import org.apache.avro.Schema;
import org.apache.kafka.common.header.Headers;

public class NoopMetadataPolicy implements MetadataPolicy {

  @Override
  public MetadataProvider getMetadata(String topic, Headers headers, String subject,
      Schema schema) {
    return null;
  }

  @Override
  public MetadataProvider getMetadata(String topic, String subject, Schema schema) {
    return null;
  }

  @Override
  public boolean disableFieldsProcessing() {
    return true;
  }
}
