package io.confluent.crypto.encoding.impl.transformers.avro.metadata;

import io.confluent.crypto.encoding.impl.transformers.avro.classifications.Classifications;

import java.util.Map;

import org.apache.avro.Schema;
import org.apache.kafka.common.header.Headers;

/**
 * Supplies per-field encoding metadata for one object schema.
 */
public interface MetadataProvider {
  /**
   * The implementations shown return themselves, so this call can be chained right after
   * construction.
   */
  MetadataProvider setClassifications(Classifications classifications);

  /**
   * Get meta-data schema that should be used for conversions. Meta-data
   * should reflect this to be applicable for associate object schema.
   *
   * @return meta-data schema
   */
  Schema getObjectSchema();

  /**
   * Unique id of the meta-data provider.
   * Used for caching of properties obtained.
   *
   * @return meta-data provider id
   */
  int getId();

  /**
   * Get subject of meta-data (used to reconstruct meta-data if needed for deserialization
   *
   * @return meta-data subject
   */
  String getSubject();

  /**
   * Convert metadata to header so that it can be reused without need to re-evaluate policy.
   *
   * @param headers headers
   */
  void toHeader(Headers headers);

  /**
   * Get metadata for given object field.
   * @param field field to get.
   * @return metadata, if available, null otherwise.
   */
  Map<String, Object> getMetadata(Schema.Field field);
}
