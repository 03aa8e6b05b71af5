/*
 * Builds a StaticNamePolicy whose only property is the metadata subject name, stored under
 * encryption.metadata.name.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl;

import java.util.Map;
import java.util.Objects;

public class StaticNamePolicyBuilder extends AbstractPolicyBuilder<StaticNamePolicy> {
  private String subjectName;

  public StaticNamePolicyBuilder withSubjectName(String subjectName) {
    this.subjectName = subjectName;
    return this;
  }

  protected StaticNamePolicyBuilder() {
  }

  public static StaticNamePolicyBuilder newBuilder() {
    return new StaticNamePolicyBuilder();
  }

  @Override
  protected void buildProperties(Map<String, Object> properties) {
    // Makes build throw NullPointerException when withSubjectName was never called.
    Objects.requireNonNull(subjectName);
    properties.put(StaticNamePolicyCfg.METADATA_NAME, subjectName);
  }

  @Override
  protected StaticNamePolicy getInstance() {
    return new StaticNamePolicy();
  }
}
