package io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl;

import io.confluent.crypto.encoding.impl.transformers.avro.metadata.MetadataPolicy;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.MetadataProvider;

import org.apache.avro.Schema;
import org.apache.kafka.common.header.Headers;

/**
 * Default policy extracts the meta-data information by accessing
 * directly the embedded metadata in schema being processed.
 *
 * In other words this policy assumes the avro processed by Tokenizer and Encryption confluent
 * libraries themselves provide all necessary information via schema properties of all the
 * classifications annotations..
 */
public class EmbeddedPolicy implements MetadataPolicy {

  /**
   * Builds a new provider on every call, without registry access or caching. No classifications
   * are set, so metadata is returned unchanged.
   */
  @Override
  public MetadataProvider getMetadata(String topic, String subject, Schema objectSchema) {
    return new EmbeddedMetadataProvider(objectSchema);
  }

  @Override
  public MetadataProvider getMetadata(
      String topic,
      Headers headers,
      String subject,
      Schema objectSchema
  ) {
    // Headers are ignored.
    return new EmbeddedMetadataProvider(objectSchema);
  }
}
