/*
 * Declares and parses the two optional settings of one classification, a description string and an
 * authorizations list, using Kafka's AbstractConfig, with both defaulting to null.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.classifications.impl;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

public class ClassificationCfg extends AbstractConfig {

  public static final String DESCRIPTION_KEY = "description";
  public static final String DESCRIPTION_KEY_DOC = "Business description.";

  public static final String AUTHORIZATION_KEY = "authorizations";
  public static final String AUTHORIZATION_KEY_DOC =
      "List authorized group to access the field.";

  /**
   * Define the supported configuration properties.
   * @return the configuration definition.
   */
  protected static ConfigDef getConfigDef() {
    return new ConfigDef()
        .define(DESCRIPTION_KEY, ConfigDef.Type.STRING, null,
            ConfigDef.Importance.MEDIUM, DESCRIPTION_KEY_DOC)
        .define(AUTHORIZATION_KEY, ConfigDef.Type.LIST, null,
            ConfigDef.Importance.MEDIUM, AUTHORIZATION_KEY_DOC);
  }

  /**
   * See {@link AbstractConfig#AbstractConfig(ConfigDef, Map, boolean)}.
   **/
  public ClassificationCfg(Map<?, ?> originals) {
    // The true flag asks AbstractConfig to log the parsed values; undefined keys such as encrypt
    // or tokenize are ignored by parsing rather than rejected.
    super(getConfigDef(), originals, true);
  }
}
