/*
 * Kafka config holder with a single optional class-typed setting naming the classifications
 * provider. Its default is null.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.classifications;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

/**
 * Contains all configs related to plugin classifications
 */
public class ClassificationsProviderFactoryCfg extends AbstractConfig {
  public static final String PROVIDER_CLASS = "encryption.classifications.class";
  public static final String PROVIDER_CLASS_DOC = "Classifications provider class.";

  /**
   * A null default makes the setting optional, and getClass returns null when it is absent.
   */
  protected static ConfigDef getConfigDef() {
    return new ConfigDef()
            .define(PROVIDER_CLASS,
                    ConfigDef.Type.CLASS,
                    null,
                    ConfigDef.Importance.MEDIUM,
                    PROVIDER_CLASS_DOC);
  }

  public ClassificationsProviderFactoryCfg(Map<?, ?> originals) {
    // The final true asks AbstractConfig to log the resolved values.
    super(getConfigDef(), originals, true);
  }

  public ClassificationsProviderFactoryCfg(String configurationPrefix, Map<?, ?> originals) {
    // Keys are read after passing the originals through ConfigurationUtils.withPrefix with the
    // given prefix.
    super(getConfigDef(), ConfigurationUtils.withPrefix(originals, configurationPrefix), true);
  }
}
