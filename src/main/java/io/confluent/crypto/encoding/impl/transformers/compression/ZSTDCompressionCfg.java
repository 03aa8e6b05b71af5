/*
 * Declares the Zstandard compression level setting, which must lie between -5 and 22 and defaults
 * to -5. It is resolved from the originals under a configuration prefix.
 */
package io.confluent.crypto.encoding.impl.transformers.compression;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

public class ZSTDCompressionCfg extends AbstractConfig {

  public static final String COMPRESSION_LEVEL = "compression.ratio";

  public static final String COMPRESSION_LEVEL_DOC = "Set the compression level.";

  protected static ConfigDef getConfigDef() {
    return new ConfigDef()
        .define(COMPRESSION_LEVEL, ConfigDef.Type.INT, -5, ConfigDef.Range.between(-5,22), ConfigDef.Importance.MEDIUM, COMPRESSION_LEVEL_DOC);
  }

  public ZSTDCompressionCfg(Map<?, ?> originals, String configurationPrefix) {
    this(ConfigurationUtils.withPrefix(originals, configurationPrefix));
  }

  protected ZSTDCompressionCfg(Map<?, ?> originals) {
    super(getConfigDef(), originals, true);
  }
}
