/*
 * Supplies classifications loaded from a schema registry subject named in configuration, caching
 * them per subject and schema id. configure must run first, and an empty or missing subject makes
 * both getters return null. getLatestClassifications fetches the subject's latest schema once and
 * reuses it. getClassifications resolves the id carried in record headers, falling back to the
 * latest when the headers hold no key, and both share the cache under the instance lock.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.classifications.impl;

import io.confluent.crypto.encoding.impl.transformers.avro.classifications.Classifications;
import io.confluent.crypto.encoding.impl.transformers.avro.classifications.ClassificationsProvider;
import io.confluent.kafka.schemaregistry.client.SchemaMetadata;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.avro.Schema;
import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.header.Headers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultClassificationsProvider
    implements ClassificationsProvider {
  private static final Logger LOGGER =
      LoggerFactory.getLogger(DefaultClassificationsProvider.class);

  /**
   * Volatile so the unsynchronized first check in getLatestClassifications sees a fully built
   * instance.
   */
  private volatile Classifications latestClassifications;
  /**
   * Keyed by subject, then schema id; a plain HashMap, so each access happens inside synchronized
   * (this).
   */
  private final Map<String, Map<Integer, Classifications>> classifications =
      new HashMap<>();

  private SchemaRegistryClient schemaRegistry;
  private String classificationsSubject;
  private boolean classificationsNotEnabled;

  @Override
  public ClassificationsProvider configure(
      String configurationPrefix,
      Map<String, ?> properties,
      SchemaRegistryClient schemaRegistryClient) {
    Objects.requireNonNull(schemaRegistryClient);
    Objects.requireNonNull(properties);
    DefaultClassificationsProviderCfg cfg =
        new DefaultClassificationsProviderCfg(configurationPrefix, properties);

    this.schemaRegistry = schemaRegistryClient;
    this.classificationsSubject =
        cfg.getString(DefaultClassificationsProviderCfg.SUBJECT_KEY);

    this.classificationsNotEnabled = StringUtils.isEmpty(this.classificationsSubject);
    return this;
  }

  @Override
  public Classifications getLatestClassifications() {
    if (classificationsNotEnabled) {
      //not enabled.
      return null;
    }

    // Double-checked locking: the outer test skips the lock once loaded, and the inner one stops a
    // waiting thread from fetching a second time.
    if (latestClassifications == null) {
      synchronized (this) {
        if (latestClassifications == null) {
          try {
            SchemaMetadata latestSchemaMetadata =
                schemaRegistry.getLatestSchemaMetadata(classificationsSubject);

            int classificationSchemaId = latestSchemaMetadata.getId();
            Schema classificationsSchema = schemaRegistry.getBySubjectAndId(
                classificationsSubject,
                classificationSchemaId);
            // Returns null without caching anything, so the next call asks the registry again.
            if (classificationsSchema == null) {
              return null;
            }

            this.latestClassifications = new ClassificationsImpl(
                classificationsSubject, classificationsSchema, classificationSchemaId);
            // Also stores the latest under its id, so a header carrying that same id reuses this
            // instance.
            classifications
                .computeIfAbsent(classificationsSubject, (subject) -> new HashMap<>())
                .put(classificationSchemaId, this.latestClassifications);

          } catch (IOException | RestClientException e) {
            LOGGER.error("Error retrieving classification for subject '{}'.", classificationsSubject, e);
            // Nothing is cached on failure, so latestClassifications stays null and a later call
            // retries.
            throw new RuntimeException(e);
          }
        }
      }
    }

    return latestClassifications;
  }

  @Override
  public Classifications getClassifications(Headers headers) {
    if (classificationsNotEnabled) {
      //not enabled.
      return null;
    }

    ClassificationsImpl.ClassificationsKey classificationsKey =
        ClassificationsImpl.getKey(headers);
    // Headers with no classifications entry, or an empty one, fall back to the latest
    // classifications.
    if (classificationsKey == null) {
      return getLatestClassifications();
    }

    final Classifications classifications;
    synchronized (this) {
      // The registry call runs inside the lock, so lookups are serialized. computeIfAbsent stores
      // nothing when the function returns null, so a missing schema is fetched again next time.
      // The key's subject part is ignored in favour of the configured subject.
      classifications = this.classifications
          .computeIfAbsent(classificationsSubject, (subject) -> new HashMap<>())
          .computeIfAbsent(
              classificationsKey.getId(), (id) -> {
                try {
                  Schema classificationsSchema = schemaRegistry.getBySubjectAndId(
                      classificationsSubject,
                      id);
                  if (classificationsSchema == null) {
                    return null;
                  }

                  return new ClassificationsImpl(classificationsSubject, classificationsSchema, id);
                } catch (IOException | RestClientException e) {
                  LOGGER.error("Error retrieving classification for subject '{}'.", classificationsSubject, e);
                  throw new RuntimeException(e);
                }
              }
          );
    }

    return classifications;
  }
}
