package io.confluent.crypto.encoding.impl.transformers.avro.classifications.impl;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

public class DefaultClassificationsProviderCfg extends AbstractConfig {

  /**
   * Leaving this unset or empty disables classifications in the provider.
   */
  public static final String SUBJECT_KEY = "encryption.classifications.name";
  public static final String SUBJECT_DOC =
      "Name of the subject used to retrieve the data classifications from "
          + "schema registry.";

  /**
   * Define the supported configuration properties.
   *
   * @return the configuration definition.
   */
  protected static ConfigDef getConfigDef() {
    return new ConfigDef()
        .define(SUBJECT_KEY, ConfigDef.Type.STRING, null,
            ConfigDef.Importance.MEDIUM, SUBJECT_DOC);
  }

  /**
   * See {@link AbstractConfig#AbstractConfig(ConfigDef, Map, boolean)}.
   **/
  public DefaultClassificationsProviderCfg(Map<?, ?> originals) {
    // With true the resolved values are logged.
    super(getConfigDef(), originals, true);
  }

  /**
   * Wraps the properties in {@link ConfigurationUtils#withPrefix(Map, String)} before constructing
   * the property object.
   * @param originals properties.
   */
  public DefaultClassificationsProviderCfg(String configurationPrefix, Map<?, ?> originals) {
    // Same definition as the one-argument constructor, but keys are resolved through withPrefix
    // with the given prefix.
    super(getConfigDef(), ConfigurationUtils.withPrefix(originals, configurationPrefix), true);
  }
}
