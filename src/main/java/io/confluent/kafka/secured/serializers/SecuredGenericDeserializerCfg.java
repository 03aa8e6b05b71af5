/*
 * Holds the deserializer-side cipher options: verify.key and decryption.key name cipher keys and
 * default to null, and decompression is a boolean defaulting to false. The public constructor
 * narrows the originals with ConfigurationUtils.withPrefix before Kafka's AbstractConfig parses
 * them against the definition.
 */
package io.confluent.kafka.secured.serializers;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

/**
 * Secured generic deserializer configuration.
 */
public class SecuredGenericDeserializerCfg extends AbstractConfig {
  /**
   * Key names and their docs are public static fields that the ConfigDef below reads each time it
   * is built.
   */
  public static String VERIFY_KEY = "verify.key";
  public static String VERIFY_KEY_DOC = "Signature verification cipher key name. If not specified verification will not be enabled.";

  public static String DECOMPRESS_KEY = "decompression";
  public static String DECOMPRESS_KEY_DOC = "Enable decompression after decryption.";

  public static String DECRYPTION_KEY = "decryption.key";
  public static String DECRYPTION_KEY_DOC = "Decryption cipher key name. If not specified full payload decryption will not be enabled.";



  /**
   * A new ConfigDef is built on each call, so each instance gets its own definition.
   */
  protected static ConfigDef getConfigDef() {
    ConfigDef configDef = new ConfigDef();
    // A null default makes the option optional; per its doc, leaving it unset keeps signature
    // verification off.
    configDef.define(VERIFY_KEY, ConfigDef.Type.STRING, null, ConfigDef.Importance.MEDIUM, VERIFY_KEY_DOC);
    configDef.define(DECOMPRESS_KEY, ConfigDef.Type.BOOLEAN, false, ConfigDef.Importance.MEDIUM, DECOMPRESS_KEY_DOC);
    // As with verify.key, leaving decryption.key at its null default means full payload decryption
    // is not enabled, per the doc string.
    configDef.define(DECRYPTION_KEY, ConfigDef.Type.STRING, null, ConfigDef.Importance.MEDIUM, DECRYPTION_KEY_DOC);

    return configDef;
  }

  /**
   * Creates configuration out of given configuration and name prefix.
   *
   * @param originals original configuration
   * @param name      configuration prefix
   */
  public SecuredGenericDeserializerCfg(Map<?, ?> originals, String name) {
    // Example: with name "value.deserializer", ConfigurationUtils.withPrefix selects the options
    // under that prefix before parsing.
    this(ConfigurationUtils.withPrefix(originals, name));
  }

  protected SecuredGenericDeserializerCfg(Map<?, ?> originals) {
    // The third AbstractConfig argument is doLog, so the parsed values are logged.
    super(getConfigDef(), originals, true);
  }
}
