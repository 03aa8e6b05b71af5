// Stand-in for Confluent's Schema Registry SchemaMetadata; written from this project's callers, not the maker's code.
package io.confluent.kafka.schemaregistry.client;

/**
 * A schema as registered under a subject, known by its global id.
 */
public class SchemaMetadata {

  private final int id;

  /** Creates the metadata of the schema with a global id. */
  public SchemaMetadata(int id) {
    this.id = id;
  }

  /** @return the global schema id. */
  public int getId() {
    return id;
  }
}
