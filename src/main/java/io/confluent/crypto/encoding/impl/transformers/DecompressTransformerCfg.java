package io.confluent.crypto.encoding.impl.transformers;

import io.confluent.crypto.encoding.impl.transformers.compression.AlgorithmTypes;
import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

/**
 * The configuration definition for decompression.
 * Uses Kafka AbstractConfig as the base.
 */
public class DecompressTransformerCfg extends AbstractConfig {

  /**
   * This key is separate from "compression.type", so both directions can be configured
   * independently in one map.
   */
  public static final String DECOMPRESSION_TYPE = "decompression.type";
  public static final String DECOMPRESSION_TYPE_DOC = "Set the decompression type.";

  /**
   * Returns the configuration definition.
   */
  protected static ConfigDef getConfigDef() {
    // The default is the LZ4 name, so leaving the key out gives LZ4 decompression.
    return new ConfigDef()
        .define(DECOMPRESSION_TYPE,
            ConfigDef.Type.STRING,
            AlgorithmTypes.LZ4.toString(),
            ConfigDef.Importance.MEDIUM,
            DECOMPRESSION_TYPE_DOC);
  }

  /**
   * Constructs the {@link DecompressTransformerCfg} instance.
   *
   * @param originals           Configuration properties.
   * @param configurationPrefix Name prefix if any.
   */
  public DecompressTransformerCfg(Map<?, ?> originals, String configurationPrefix) {
    // The prefix is applied to the originals before parsing, so the key is read in its prefixed
    // form.
    this(ConfigurationUtils.withPrefix(originals, configurationPrefix));
  }

  /**
   * The decompression type.
   * @return type specified in the config, LZ4 is default.
   */
  public AlgorithmTypes getAlgorithmType() {
    return AlgorithmTypes.fromString(getString(DECOMPRESSION_TYPE));
  }

  protected DecompressTransformerCfg(Map<?, ?> originals) {
    // The third argument makes AbstractConfig log the parsed values.
    super(getConfigDef(), originals, true);
  }
}
