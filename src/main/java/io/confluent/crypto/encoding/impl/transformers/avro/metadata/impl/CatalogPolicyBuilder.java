/*
 * Builds a CatalogPolicy with the same static-name properties, so withSubjectName is still
 * required; only the created instance differs.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl;

import java.util.Map;

public class CatalogPolicyBuilder extends StaticNamePolicyBuilder {
  protected CatalogPolicyBuilder() {
  }

  public static CatalogPolicyBuilder newBuilder() {
    return new CatalogPolicyBuilder();
  }

  @Override
  protected void buildProperties(Map<String, Object> properties) {
    super.buildProperties(properties);
  }

  @Override
  protected StaticNamePolicy getInstance() {
    return new CatalogPolicy();
  }
}
