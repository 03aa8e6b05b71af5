/*
 * Resolves a MetadataProvider for an Avro object schema by fetching a metadata schema from Schema
 * Registry under a subject chosen by the subclass. It attaches classifications and caches the
 * result. Headerless lookups take the latest metadata and cache it per subject and object schema.
 * Lookups whose metadata header reads id:subject fetch that exact id and cache it per subject,
 * object schema, classifications and id. configure must run before any lookup, because it sets the
 * registry client and the classifications provider. Both public lookups are synchronized on the
 * policy.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl;

import io.confluent.crypto.encoding.impl.transformers.avro.classifications.Classifications;
import io.confluent.crypto.encoding.impl.transformers.avro.classifications.ClassificationsProvider;
import io.confluent.crypto.encoding.impl.transformers.avro.classifications.ClassificationsProviderFactory;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.MetadataPolicy;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.MetadataProvider;
import io.confluent.kafka.schemaregistry.client.SchemaMetadata;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.header.Headers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for policies supporting headers in topic. it will look for metadata subject name in
 * topic headers. If found, it will query the schema registry.
 */
public abstract class AbstractPolicy implements MetadataPolicy {
  static final Logger LOGGER = LoggerFactory.getLogger(AbstractPolicy.class);

  private SchemaRegistryClient schemaRegistry;
  private ClassificationsProvider classificationsProvider;
  /**
   * Keyed by the list [metadataSubject, objectSchema], compared element by element. It holds the
   * provider built from the latest metadata version seen on the first lookup.
   */
  private final Map<List<Object>, MetadataProvider> metadataMap = new HashMap<>();
  /**
   * Keyed by [metadataSubject, objectSchema, classifications], then by metadata id. Both lookup
   * paths fill it, so a header lookup can find a provider first loaded as the latest version when
   * the classifications match.
   */
  private final Map<List<Object>, Map<Integer, MetadataProvider>> versionedMetadata =
      new HashMap<>();
  /**
   * Creates each provider from the object schema, metadata schema, id and subject; the no-argument
   * constructor uses DefaultMetadataProvider.
   */
  private final MetadataSupplier metadataSupplier;

  protected AbstractPolicy(MetadataSupplier metadataSupplier) {
    this.metadataSupplier = metadataSupplier;
  }

  protected AbstractPolicy() {
    this.metadataSupplier = DefaultMetadataProvider::new;
  }

  @Override
  public void configure(
      String configurationPrefix,
      Map<String, ?> properties,
      SchemaRegistryClient schemaRegistry
  ) {
    this.schemaRegistry = schemaRegistry;
    this.classificationsProvider = ClassificationsProviderFactory.getProvider(
        configurationPrefix,
        properties,
        schemaRegistry
    );
  }

  /**
   * Names the registry subject holding this object's metadata; it is called on every headerless
   * lookup, before the cache is checked.
   */
  protected abstract String getMetaDataSubject(
      String topic,
      String subject,
      Schema objectSchema
  );

  @Override
  public synchronized MetadataProvider getMetadata(
      String topic,
      String subject,
      Schema objectSchema) {
    String metadataSubject = getMetaDataSubject(topic, subject, objectSchema);
    // Computed once per subject and object schema, so later registry versions are not picked up
    // until close clears the map. If the loader throws, HashMap stores nothing and the next call
    // tries again.
    return metadataMap.computeIfAbsent(
        Arrays.asList(metadataSubject, objectSchema), k -> {
          try {
            LOGGER.info("Getting metadata for '{}'.", metadataSubject);
            SchemaMetadata latestSchemaMetadata = schemaRegistry.getLatestSchemaMetadata(
                metadataSubject
            );
            int metadataId = latestSchemaMetadata.getId();
            Schema metadataSchema = schemaRegistry.getBySubjectAndId(
                metadataSubject,
                metadataId
            );
            if (metadataSchema == null) {
              LOGGER.error("No metadata found for subject '{}'.", metadataSubject);
              throw new RuntimeException("Metadata not found." + metadataSubject);
            }
            // save the provider
            Classifications classifications = classificationsProvider.getLatestClassifications();
            MetadataProvider metadataProvider = metadataSupplier.get(
                objectSchema,
                metadataSchema,
                metadataId,
                metadataSubject
            ).setClassifications(classifications);
            // Registers the new provider under its id in the second map, which is a different map
            // from the one being computed.
            versionedMetadata.computeIfAbsent(
                Arrays.asList(metadataSubject, objectSchema, classifications), s -> new HashMap<>())
                .put(metadataProvider.getId(), metadataProvider);
            return metadataProvider;
          } catch (IOException | RestClientException e) {
            LOGGER.error("Error getting metadata for topic '{}'.", topic, e);
            throw new RuntimeException(e);
          }
        }
    );
  }

  @Override
  public synchronized MetadataProvider getMetadata(
      String topic,
      Headers headers,
      String subject,
      Schema objectSchema
  ) {
    // Falls back to the headerless lookup in three cases: no headers, a missing or empty metadata
    // header, or a value that does not split into exactly two parts on ':', such as "7:a:b".
    if (headers == null) {
      return getMetadata(topic, subject, objectSchema);
    }
    String metadata = HeadersUtils.getString(headers, MetadataPolicy.METADATA_HEADER_KEY);
    if (StringUtils.isEmpty(metadata)) {
      return getMetadata(topic, subject, objectSchema);
    }
    String[] data = metadata.split(":");
    if (data.length != 2) {
      return getMetadata(topic, subject, objectSchema);
    }
    // For "7:orders-metadata" the id is 7 and the subject is orders-metadata. A non-numeric id
    // makes Integer.parseInt throw NumberFormatException.
    int metadataId = Integer.parseInt(data[0]);
    // no metadata id, fall back to the metadata embedded in the object schema
    if (metadataId == 0) {
      // Id 0 marks a provider built from a single schema. Such providers are built fresh on each
      // call and are not cached.
      return new EmbeddedMetadataProvider(objectSchema).setClassifications(
          classificationsProvider.getLatestClassifications()
      );
    }
    return getMetadata(metadataId, data[1], objectSchema, headers);
  }

  /**
   * Drops the registry client and both caches, so configure must run again before further lookups.
   */
  @Override
  public void close() {
    this.schemaRegistry = null;
    this.metadataMap.clear();
    this.versionedMetadata.clear();
  }

  /**
   * Resolves an exact metadata id taken from the header. Classifications come from the headers
   * rather than from the latest set. A cache miss fetches the schema by subject and id. When
   * reached from the header-based lookup, it runs under that method's lock.
   */
  protected MetadataProvider getMetadata(
      int metadataId,
      String metadataSubject,
      Schema objectSchema,
      Headers headers
  ) {
    Classifications classifications = classificationsProvider.getClassifications(headers);
    return versionedMetadata.computeIfAbsent(
        Arrays.asList(metadataSubject, objectSchema, classifications), key ->
            new HashMap<>()
    ).computeIfAbsent(
        metadataId,
        id -> {
          try {
            Schema metadataSchema = schemaRegistry.getBySubjectAndId(metadataSubject, id);
            return metadataSupplier.get(
                objectSchema,
                metadataSchema,
                metadataId,
                metadataSubject
            ).setClassifications(classifications);
          } catch (IOException | RestClientException e) {
            LOGGER.error(
                "Error getting metadata for '{}' id '{}'.",
                metadataSubject,
                metadataId,
                e
            );
            throw new RuntimeException(e);
          }
        }
    );
  }

  /**
   * Matches the four-argument provider constructors, so constructor references such as
   * DefaultMetadataProvider::new fit.
   */
  public interface MetadataSupplier {
    MetadataProvider get(
        Schema objectSchema,
        Schema metadataSchema,
        int id,
        String subject
    );
  }
}
