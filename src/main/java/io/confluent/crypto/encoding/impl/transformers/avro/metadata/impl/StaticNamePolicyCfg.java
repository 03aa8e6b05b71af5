/*
 * Extends the shared policy settings with encryption.metadata.name. It has no default, so Kafka's
 * AbstractConfig rejects property maps that lack it. Properties first pass through
 * ConfigurationUtils.withPrefix with the given prefix.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;

import java.util.Map;

import org.apache.kafka.common.config.ConfigDef;

public class StaticNamePolicyCfg extends AbstractPolicyCfg {

  public static String METADATA_NAME = "encryption.metadata.name";
  public static String METADATA_NAME_DOC
      = "Name of the metadata to use for encryption/tokenization work.";


  protected static ConfigDef getConfigDef() {
    return AbstractPolicyCfg.getConfigDef()
        .define(
            METADATA_NAME,
            ConfigDef.Type.STRING,
            ConfigDef.Importance.HIGH,
            METADATA_NAME_DOC
        );
  }

  public StaticNamePolicyCfg(String configurationPrefix, Map<String, ?> properties) {
    super(getConfigDef(), ConfigurationUtils.withPrefix(properties, configurationPrefix));
  }
}
