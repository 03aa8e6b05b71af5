package io.confluent.crypto.encoding.impl;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

/**
 * Configuration for Avro Encoder.
 */
public class AvroEncoderConfig extends AbstractConfig {
  /**
   * Defaults to false, so by default the original object is not preserved.
   */
  public final static String PRESERVE_ORIGINAL_VALUE = "encryption.value.immutable";
  public final static String PRESERVE_ORIGINAL_VALUE_DOC =
      "Specify if the field encryption/tokenization should preserve original object.";
  /**
   * Only this key is defined; other keys in the map are kept as unused originals.
   */
  private final static  ConfigDef configDef = new ConfigDef()
      .define(
          PRESERVE_ORIGINAL_VALUE,
          ConfigDef.Type.BOOLEAN,
          false,
          ConfigDef.Importance.HIGH,
          PRESERVE_ORIGINAL_VALUE_DOC
      );

  private final String configurationPrefix;

  /**
   * Gets configuration prefix.
   * @return configuration prefix.
   */
  public String getConfigurationPrefix() {
    return configurationPrefix;
  }

  /**
   * Whether encryption should preserve original value.
   * @return true if the original value should be preserved.
   */
  public boolean getPreserveOriginalValue() {
    return this.getBoolean(PRESERVE_ORIGINAL_VALUE);
  }

  /**
   * Constructor.
   * @param config configuration
   * @param configurationFilterPrefix field encryption specific configurationPrefix.
   */
  public AvroEncoderConfig(
      Map<String, ?> config,
      String configurationFilterPrefix) {
    // Values are read from the map filtered by the given prefix. The true turns on config logging.
    super(configDef, ConfigurationUtils.withPrefix(config, configurationFilterPrefix), true);
    this.configurationPrefix = configurationFilterPrefix;
  }
}
