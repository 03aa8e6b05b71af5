/*
 * Holds a tree of named classifications read from a schema-properties map. The properties
 * constructor looks up the "classifications" entry and, when it is a map, builds one
 * ClassificationImpl per map-valued child. Each child repeats the same lookup on its own
 * properties, so nesting follows the map structure. Non-map entries are skipped, and with no
 * classifications map the field stays null rather than empty.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.classifications.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public abstract class AbstractClassification {

  public static final String CLASSIFICATIONS_KEY = "classifications";

  private Map<String, ClassificationImpl> classifications;

  /**
   * @return Classifications.
   */
  public Map<String, ClassificationImpl> getClassifications() {
    return classifications;
  }

  /**
   * Field classifications.
   * @param classifications to set.
   * @return itself.
   */
  public AbstractClassification setClassifications(
      Map<String, ClassificationImpl> classifications) {
    this.classifications = classifications;
    return this;
  }

  /**
   * Default constructor.
   */
  protected AbstractClassification() {
  }

  /**
   * Properties constructor.
   * @param properties schema properties;
   */
  protected AbstractClassification(Map<?, ?> properties) {
    Object classificationProperty = properties.get(CLASSIFICATIONS_KEY);
    if (!(classificationProperty instanceof Map)) {
      return;
    }

    setClassificationsFromProperties((Map) classificationProperty);
  }

  /**
   * set classifications from properties.
   * @param properties classifications properties.
   */
  protected void setClassificationsFromProperties(Map<?, ?> properties) {
    Objects.requireNonNull(properties);
    // Replaces any earlier map; keys pass through toString, so an Integer key 1 is stored as "1".
    this.classifications = new HashMap<>();
    properties.forEach((k, v) -> {
      if (!(v instanceof Map)) {
        return;
      }
      ClassificationImpl classification = new ClassificationImpl((Map) v);
      classifications.put(k.toString(), classification);
    });
  }
}
