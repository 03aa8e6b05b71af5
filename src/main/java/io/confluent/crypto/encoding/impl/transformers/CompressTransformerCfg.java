/*
 * Reads the compression type through Kafka's AbstractConfig and turns the stored string into an
 * AlgorithmTypes value; the incoming map is first passed through ConfigurationUtils.withPrefix
 * with the given prefix.
 */
package io.confluent.crypto.encoding.impl.transformers;

import io.confluent.crypto.encoding.impl.transformers.compression.AlgorithmTypes;
import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

/**
 * The configuration definition for compression.
 */
public class CompressTransformerCfg extends AbstractConfig {

  public static final String COMPRESSION_TYPE = "compression.type";
  public static final String COMPRESSION_TYPE_DOC = "Set the compression type.";

  /**
   * Returns the configuration definition.
   */
  protected static ConfigDef getConfigDef() {
    // The default is the string form of LZ4, so a map without this key still yields LZ4 when
    // getAlgorithmType parses it.
    return new ConfigDef()
        .define(COMPRESSION_TYPE,
            ConfigDef.Type.STRING,
            AlgorithmTypes.LZ4.toString(),
            ConfigDef.Importance.MEDIUM,
            COMPRESSION_TYPE_DOC);
  }

  /**
   * Public entry point that applies the prefix handling before the map reaches AbstractConfig.
   */
  public CompressTransformerCfg(Map<?, ?> originals, String configurationPrefix) {
    this(ConfigurationUtils.withPrefix(originals, configurationPrefix));
  }

  /**
   * returns the compression type. 
   * @return Compression type, defaults to LZ4
   */
  public AlgorithmTypes getAlgorithmType() {
    return AlgorithmTypes.fromString(getString(COMPRESSION_TYPE));
  }

  protected CompressTransformerCfg(Map<?, ?> originals) {
    // The true flag tells AbstractConfig to log the parsed values.
    super(getConfigDef(), originals, true);
  }
}
