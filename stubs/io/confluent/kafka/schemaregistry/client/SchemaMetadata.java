// Stand-in for Confluent's Schema Registry SchemaMetadata; written from this project's callers, not the maker's code.
package io.confluent.kafka.schemaregistry.client;

/**
 * A schema as registered under a subject: its global id, its version in the subject and its
 * JSON text.
 */
public class SchemaMetadata {

  private final int id;
  private final int version;
  private final String schema;

  /** Creates the metadata: global id, version in the subject (from 1), schema JSON text. */
  public SchemaMetadata(int id, int version, String schema) {
    this.id = id;
    this.version = version;
    this.schema = schema;
  }

  /** @return the global schema id. */
  public int getId() {
    return id;
  }

  /** @return the version within the subject. */
  public int getVersion() {
    return version;
  }

  /** @return the schema as JSON text. */
  public String getSchema() {
    return schema;
  }
}
