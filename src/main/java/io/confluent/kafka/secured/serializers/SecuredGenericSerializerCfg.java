/*
 * Holds the serializer-side cipher options: signing.key and encryption.key name cipher keys with
 * null defaults, and compression is a boolean defaulting to false. Options are selected by prefix
 * through ConfigurationUtils.withPrefix and then parsed and logged by Kafka's AbstractConfig.
 */
package io.confluent.kafka.secured.serializers;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

/**
 * Secured generic serializer configuration.
 */
public class SecuredGenericSerializerCfg extends AbstractConfig {
  /**
   * Public static key names and docs, read when getConfigDef builds the definition.
   */
  public static String SIGNING_KEY = "signing.key";
  public static String SIGNING_KEY_DOC = "Signing cipher key name. If not specified signing will not be enabled.";

  public static String COMPRESS_KEY = "compression";
  public static String COMPRESS_KEY_DOC = "Enable compression before encryption.";

  public static String ENCRYPTION_KEY = "encryption.key";
  public static String ENCRYPTION_KEY_DOC = "Encryption cipher key name. If not specified full payload encryption will not be enabled.";


  /**
   * A fresh ConfigDef per call; both constructors go through it.
   */
  protected static ConfigDef getConfigDef() {
    ConfigDef configDef = new ConfigDef();
    // Leaving signing.key at its null default disables signing, per its doc string.
    configDef.define(SIGNING_KEY, ConfigDef.Type.STRING, null, ConfigDef.Importance.MEDIUM, SIGNING_KEY_DOC);
    configDef.define(COMPRESS_KEY, ConfigDef.Type.BOOLEAN, false, ConfigDef.Importance.MEDIUM, COMPRESS_KEY_DOC);
    // A null encryption.key means full payload encryption is not enabled, per its doc string.
    configDef.define(ENCRYPTION_KEY, ConfigDef.Type.STRING, null, ConfigDef.Importance.MEDIUM, ENCRYPTION_KEY_DOC);

    return configDef;
  }

  /**
   * Creates configuration out of given configuration and name prefix.
   *
   * @param originals original configuration
   * @param name      configuration prefix
   */
  public SecuredGenericSerializerCfg(Map<?, ?> originals, String name) {
    // Example: the name "value.serializer" selects the options under that prefix before parsing.
    this(ConfigurationUtils.withPrefix(originals, name));
  }

  protected SecuredGenericSerializerCfg(Map<?, ?> originals) {
    // Passing true as doLog makes AbstractConfig log the parsed values.
    super(getConfigDef(), originals, true);
  }
}
