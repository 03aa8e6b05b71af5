/*
 * Serves per-field metadata for one object schema, applying classifications when they are set. It
 * writes its metadata id and subject to a Kafka header for later lookups. By default the metadata
 * comes from the object field's own properties, even when a separate metadata schema is held.
 * Subclasses change that by overriding doGetMetadata.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl;

import io.confluent.crypto.encoding.impl.transformers.avro.classifications.Classifications;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.MetadataPolicy;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.MetadataProvider;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

import java.util.Map;

import org.apache.avro.Schema;
import org.apache.kafka.common.header.Headers;

/**
 * Original metadata provider.
 */
public class DefaultMetadataProvider implements MetadataProvider {
  protected final Schema metadataSchema;
  protected final Schema objectSchema;
  /**
   * With the single-schema constructor the id stays 0 and the subject stays null, so toHeader
   * writes "0:null". AbstractPolicy reads that value back as the embedded case.
   */
  private int id;
  private String subject;
  private Classifications classifications;

  @Override
  public Schema getObjectSchema() {
    // Returns the metadata schema, which is the object schema itself with the single-schema
    // constructor; subclasses return objectSchema instead.
    return metadataSchema;
  }

  @Override
  public int getId() {
    return id;
  }

  @Override
  public String getSubject() {
    return subject;
  }

  @Override
  public MetadataProvider setClassifications(Classifications classifications) {
    this.classifications = classifications;
    return this;
  }

  public DefaultMetadataProvider(Schema objectSchema) {
    this.objectSchema = objectSchema;
    this.metadataSchema = objectSchema;
  }

  public DefaultMetadataProvider(
      Schema objectSchema,
      Schema metadataSchema,
      int id,
      String subject
  ) {
    this.objectSchema = objectSchema;
    this.metadataSchema = metadataSchema;
    this.id = id;
    this.subject = subject;
  }

  @Override
  public void toHeader(Headers headers) {
    if (headers == null) {
      return;
    }
    // Formats the value as id:subject, so id 12 and subject orders-metadata give
    // "12:orders-metadata", which AbstractPolicy splits on ':'. The bytes use the platform default
    // charset.
    HeadersUtils.setIfMissing(
        headers,
        MetadataPolicy.METADATA_HEADER_KEY,
        () -> String.format("%d:%s", id, subject).getBytes()
    );
    if (classifications != null) {
      classifications.toHeader(headers);
    }
  }

  @Override
  public Map<String, Object> getMetadata(Schema.Field field) {
    Map<String, Object> metadata = doGetMetadata(field);
    if (metadata != null && classifications != null) {
      // apply classifications for it
      return classifications.apply(metadata);
    }
    return metadata;
  }

  protected Map<String, Object> doGetMetadata(Schema.Field field) {
    return field.getObjectProps();
  }
}
