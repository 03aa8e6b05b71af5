// Stand-in for Confluent's Schema Registry (server and client) in memory; written from this project's callers, not the maker's code.
package io.confluent.kafka.schemaregistry.client;

import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;

/**
 * A schema registry kept in memory, one per {@code schema.registry.url} value and shared by
 * every client in the process. Ids are global (one per distinct schema), versions count per
 * subject from 1.
 */
public class InMemorySchemaRegistryClient implements SchemaRegistryClient {

  private static final Map<String, InMemorySchemaRegistryClient> REGISTRIES = new HashMap<>();

  private final List<Schema> schemasById = new ArrayList<>();
  private final Map<Schema, Integer> idsBySchema = new HashMap<>();
  private final Map<String, List<Schema>> versionsBySubject = new HashMap<>();

  /** Gives the registry shared by every client of a {@code schema.registry.url} value. */
  public static synchronized InMemorySchemaRegistryClient forUrl(String url) {
    return REGISTRIES.computeIfAbsent(url, u -> new InMemorySchemaRegistryClient());
  }

  /** Registers the schema under the subject; a schema the subject holds keeps its version. */
  @Override
  public synchronized int register(String subject, Schema schema) {
    Integer id = idsBySchema.get(schema);
    if (id == null) {
      schemasById.add(schema);
      id = schemasById.size();
      idsBySchema.put(schema, id);
    }
    List<Schema> versions = versionsBySubject.computeIfAbsent(subject, s -> new ArrayList<>());
    if (!versions.contains(schema)) {
      versions.add(schema);
    }
    return id;
  }

  /** Gives the schema with the id, or fails if there is none. */
  @Override
  public synchronized Schema getById(int id) throws RestClientException {
    if (id < 1 || id > schemasById.size()) {
      throw new RestClientException("Schema " + id + " not found");
    }
    return schemasById.get(id - 1);
  }

  /** Gives the schema with the id, or fails if there is none. */
  @Override
  public synchronized Schema getBySubjectAndId(String subject, int id)
      throws RestClientException {
    return getById(id);
  }

  /** Gives the subject's latest schema, or fails for an unknown subject. */
  @Override
  public synchronized SchemaMetadata getLatestSchemaMetadata(String subject)
      throws RestClientException {
    List<Schema> versions = versions(subject);
    return new SchemaMetadata(idsBySchema.get(versions.get(versions.size() - 1)));
  }

  /** Gives the schema's version under the subject, or fails if the subject does not hold it. */
  @Override
  public synchronized int getVersion(String subject, Schema schema) throws RestClientException {
    int index = versions(subject).indexOf(schema);
    if (index < 0) {
      throw new RestClientException("Schema not found under subject " + subject);
    }
    return index + 1;
  }

  private List<Schema> versions(String subject) throws RestClientException {
    List<Schema> versions = versionsBySubject.get(subject);
    if (versions == null) {
      throw new RestClientException("Subject " + subject + " not found");
    }
    return versions;
  }
}
