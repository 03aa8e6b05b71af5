package io.confluent.crypto.encoding.impl.transformers.avro.metadata;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;

import java.io.Closeable;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.kafka.common.header.Headers;

/**
 * MetaData policy is responsible for a method of extracting metadata of actual encoding policy.
 * The metadata has to map to the structure of object schema. The metadata contains information
 * about data classification and additional information describing what type of tokenization or
 * encryption is requested.
 *
 * The metadata can be obtain for given topic, raw object avro schema and potentially stored
 *     headers.
 * The metadata may be embedded into avro schema as schema properties or
 * saved as part of the message when serialized.
 *
 * Headers can contain the metadata subject and version. This will ensure re-consuming the message
 * will not require additional policy evaluation.
 *
 * A Typical header use would be finding a key property
 * "domain.package.metadata-name.vX"
 *        pointing to the metadata schema for the object schema for given key. The other option
 *        is to embed the metadata inside the schema property list.
 */
public interface MetadataPolicy extends Closeable {
  /**
   * Disables field processing and name extraction for primitive and fixed types.
   * The provider will be queried for record and array/map types, only.
   * Note that the meta-data provide still needs to provide meta-data for fixed and
   * primitive types using Schema.getObjectProps() method.
   *
   * @return true if disabled, false otherwise.
   */
  default public boolean disableFieldsProcessing() {
    // By default the provider is queried for every type, primitives included.
    return false;
  }

  /**
   * A provider stores "id:subject" under this key. AbstractPolicy parses it back on read.
   */
  public static final String METADATA_HEADER_KEY = "metadata";
  /**
   * Get meta-data object for given message.
   * Can return null of no meta data is now found.
   *
   * @param topic  topic name for backward compatibility
   * @param headers kafka headers for meta-data extraction
   * @param subject schema registry subject data is stored
   * @param objectSchema object schema for the record
   * @return metadata provider.
   */
  MetadataProvider getMetadata(
      String topic,
      Headers headers,
      String subject,
      Schema objectSchema);

  /**
   * Get meta-data object for given message.
   * Can return null of no meta data is now found.
   *
   * @param topic  topic name for backward compatibility
   * @param subject schema registry subject data is stored
   * @param objectSchema object schema for the record
   * @return metadata provider.
   */
  MetadataProvider getMetadata(
      String topic,
      String subject,
      Schema objectSchema);

  /**
   * Configure to get required with schema registry client.
   *
   * @param configurationPrefix configuration prefix used to parse properties. Can be null.
   * @param properties properties of the configuration.
   * @param schemaRegistry schema registry used to retrieve meta-data information.
   */
  public default void configure(
      String configurationPrefix,
      Map<String, ?> properties,
      SchemaRegistryClient schemaRegistry) {
  }

  /**
   * Narrows Closeable.close so it throws no IOException, and callers need no try/catch. The
   * default does nothing.
   */
  @Override
  default void close() {
  }
}
