package io.confluent.crypto.encoding.impl.transformers.avro.classifications.impl;

import io.confluent.crypto.encoding.impl.transformers.avro.classifications.Classification;
import io.confluent.crypto.encoding.impl.transformers.avro.classifications.Classifications;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.avro.Schema;
import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.header.Headers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Root of the tree, built from the "classifications" object property of a registry schema and
 * identified by schema id and subject.
 */
public class ClassificationsImpl extends AbstractClassification
    implements Classifications {
  private static final Logger LOGGER =
      LoggerFactory.getLogger(ClassificationsImpl.class);
  
  /**
   * Identifies the schema behind a tree. Its "id:subject" string form is what is stored in
   * headers.
   */
  public static class ClassificationsKey {

    /**
     * @return The schema id;
     */
    public int getId() {
      return id;
    }

    private final int id;

    /**
     * @return Subject name;
     */
    public String getSubject() {
      return subject;
    }

    private final String subject;

    /**
     * Build from schema id and subject name.
     * @param id of the backing schema
     * @param subject containing the backing schema
     */
    public ClassificationsKey(int id, String subject) {
      this.id = id;
      this.subject = subject;
    }

    /**
     * Build from string content.
     * @param keyString key string content.
     */
    public ClassificationsKey(String keyString) {
      // Splits at the first colon only, so subjects containing colons survive. For example
      // "12:a:b" gives id 12 and subject "a:b". A non-numeric id throws NumberFormatException.
      String[] idSubject = keyString.split(":", 2);
      if (idSubject.length != 2) {
        throw new IllegalArgumentException("Invalid classifications key format.");
      }
      this.id = Integer.parseInt(idSubject[0]);
      this.subject = idSubject[1];
    }

    @Override
    public String toString() {
      // Must stay the inverse of the string constructor.
      return String.format("%d:%s", id, subject);
    }
  }

  private final ClassificationsKey key;

  /**
   * Build the classifications from schema and schema id.
   * @param subject used to retrieve the schema.
   * @param schema content
   * @param id which is the unique id of the schema.
   */
  public ClassificationsImpl(String subject, Schema schema, int id) {
    this(new ClassificationsKey(id, subject), schema);
  }

  /**
   * Build the classifications from schema and classifications key.
   * @param key containing the schema id and subject.
   * @param schema content.
   */
  public ClassificationsImpl(ClassificationsKey key, Schema schema) {
    Objects.requireNonNull(schema);
    Objects.requireNonNull(key);
    this.key = key;
    Object classificationProperty = schema.getObjectProp(CLASSIFICATIONS_KEY);
    // A schema without a classifications map is rejected rather than producing an empty tree.
    if (!(classificationProperty instanceof Map)) {
      LOGGER.error("Classifications is empty.");
      throw new RuntimeException("Classifications is empty.");
    }

    setClassificationsFromProperties((Map) classificationProperty);
  }

  @Override
  public Classification getClassification(String classificationPath) {
    Objects.requireNonNull(classificationPath);
    // Paths are slash-separated names walked from the root. For example "pii/email" resolves
    // "email" among the children of "pii". Returns the last node, or null as soon as an element is
    // missing.
    String[] pathElements = classificationPath.split("/");
    Map<String, ClassificationImpl> currentClassifications = getClassifications();
    ClassificationImpl currentClassification = null;
    for (String pathElement: pathElements) {
      if (currentClassifications == null || !currentClassifications.containsKey(pathElement)) {
        return null;
      }

      currentClassification = currentClassifications.get(pathElement);
      currentClassifications = currentClassification.getClassifications();
    }

    return currentClassification;
  }

  @Override
  public void toHeader(Headers headers) {
    if (headers == null) {
      return;
    }

    // Stores the key so the reading side can resolve the same schema id through getKey.
    HeadersUtils.setStringIfMissing(headers, CLASSIFICATIONS_KEY, key::toString);
  }

  /**
   * Build the classification key from encoded headers.
   * @param headers containing the key.
   * @return the decoded classification keys.
   */
  public static ClassificationsKey getKey(Headers headers) {
    String keyString = HeadersUtils.getString(headers, CLASSIFICATIONS_KEY);
    // An absent or empty header yields null, which the provider treats as "use latest".
    return StringUtils.isEmpty(keyString) ? null : new ClassificationsKey(keyString);
  }

  @Override
  public Map<String, Object> apply(Map<String, Object> metadata) {
    Objects.requireNonNull(metadata);
    Object classificationsProperty = metadata.get(CLASSIFICATIONS_KEY);
    // Without a classifications list the input is returned as is. Otherwise a fresh map is
    // returned holding only what the listed classifications apply, so other input entries are
    // dropped.
    if (!(classificationsProperty instanceof List)) {
      return metadata;
    }

    Map<String, Object> classifiedMetadata = new HashMap<>();
    List<String> definedClassifications =
        (List) classificationsProperty;
    definedClassifications.forEach(
        (classification) -> apply(classification, classifiedMetadata));
    return classifiedMetadata;
  }

  /**
   * Every node along the path applies in order, so deeper nodes override the mode set by their
   * ancestors. An unknown element stops the walk but keeps what earlier nodes already applied.
   */
  private void apply(String classificationPath, Map<String, Object> classifiedMetadata) {
    String[] pathElements = classificationPath.split("/");
    Map<String, ClassificationImpl> currentClassifications = getClassifications();
    for (String pathElement: pathElements) {
      if (currentClassifications == null || !currentClassifications.containsKey(pathElement)) {
        LOGGER.warn("Classification '{}' not defined.", pathElement);
        return;
      }

      ClassificationImpl classification = currentClassifications.get(pathElement);
      classification.apply(classifiedMetadata);
      currentClassifications = classification.getClassifications();
    }
  }
}
