/*
 * Declares the four encryption settings as optional STRING entries with a null default, and lets
 * Kafka's AbstractConfig parse an arbitrary map against them.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.classifications.impl.properties;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.common.config.ConfigDef.Importance;
import org.apache.kafka.common.config.ConfigDef.Type;

public class EncryptionPropertiesCfg extends AbstractConfig {

  /**
   * Each call builds a new definition. Keys outside these four are not parsed into values.
   */
  protected static ConfigDef getConfigDef() {
    ConfigDef cfgDef = new ConfigDef();
    cfgDef.define("key",
        Type.STRING,
        null,
        Importance.MEDIUM,
        "Key name to use during encryption/decryption.");

    cfgDef.define("key.properties",
        Type.STRING,
        null,
        Importance.MEDIUM,
        "Default key properties.");

    cfgDef.define("wrapping.key",
        Type.STRING,
        null,
        Importance.MEDIUM,
        "Wrapping key name to use during key wrapping.");

    cfgDef.define("wrapping.key.properties",
        Type.STRING,
        null,
        Importance.MEDIUM,
        "Default key wrapping properties.");
    return cfgDef;
  }


  /**
   * Create encryption properties cfg.
   * @param originals The original Map.
   */
  public EncryptionPropertiesCfg(Map<?, ?> originals) {
    // The true flag makes AbstractConfig log the parsed values when the instance is created.
    super(getConfigDef(), originals, true);
  }

}
