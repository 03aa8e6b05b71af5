package io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl;

import org.apache.avro.Schema;

/**
 * This policy uses record name to name metadata subject in schema registry
 * referenced via topic headers or avro schema embedded references.
 * <p>
 * For example,, "com.somn.Obj" will map metadata subject to " com.somn.Obj-metadata"
 */
public class RecordNamePolicy extends AbstractPolicy {
  @Override
  protected String getMetaDataSubject(String topic, String subject, Schema objectSchema) {
    // Topic and subject are ignored. Record "com.example.Order" maps to subject
    // "com.example.Order-metadata".
    return objectSchema.getFullName() + "-metadata";
  }
}
