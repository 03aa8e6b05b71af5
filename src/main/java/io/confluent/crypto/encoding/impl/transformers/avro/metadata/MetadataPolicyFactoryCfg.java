/*
 * Declares a single optional CLASS setting for the metadata policy. It defaults to null so the
 * factory can detect its absence, and property maps are parsed against it with config logging on.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.metadata;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

public class MetadataPolicyFactoryCfg extends AbstractConfig {
  public static final String METADATA_POLICY = "encryption.metadata.policy.class";
  public static final String METADATA_POLICY_DOC = "Metadata policy class";

  protected static ConfigDef getConfigDef() {
    return new ConfigDef()
        .define(METADATA_POLICY, ConfigDef.Type.CLASS, null,
            ConfigDef.Importance.MEDIUM, METADATA_POLICY_DOC);
  }

  public MetadataPolicyFactoryCfg(Map<?, ?> originals) {
    super(getConfigDef(), originals, true);
  }

  /**
   * Same parse, but the originals first pass through ConfigurationUtils.withPrefix with the given
   * prefix, which may be null.
   */
  public MetadataPolicyFactoryCfg(String configurationPrefix, Map<?, ?> originals) {
    super(getConfigDef(),
        ConfigurationUtils.withPrefix(originals, configurationPrefix),
        true
    );
  }
}
