// Stand-in for Confluent's SchemaRegistryClient; written from this project's callers, not the maker's code.
package io.confluent.kafka.schemaregistry.client;

import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;

import java.io.IOException;

import org.apache.avro.Schema;

/**
 * The schema registry operations this project uses.
 */
public interface SchemaRegistryClient {

  /**
   * Registers a schema under a subject, or finds it there.
   *
   * @return the schema's global id
   */
  int register(String subject, Schema schema) throws IOException, RestClientException;

  /** @return the schema with the given global id. */
  Schema getById(int id) throws IOException, RestClientException;

  /** @return the schema with the given global id, looked up for a subject. */
  Schema getBySubjectAndId(String subject, int id) throws IOException, RestClientException;

  /** @return the latest schema registered under the subject. */
  SchemaMetadata getLatestSchemaMetadata(String subject) throws IOException, RestClientException;

  /** @return the version the schema has under the subject. */
  int getVersion(String subject, Schema schema) throws IOException, RestClientException;
}
