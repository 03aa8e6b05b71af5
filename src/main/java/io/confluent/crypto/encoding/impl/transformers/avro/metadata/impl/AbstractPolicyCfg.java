/*
 * Holds the settings shared by registry-backed policies: one optional string naming the
 * classifications subject, default null. Subclasses add settings by extending getConfigDef and
 * passing the result to the two-argument constructor. The one-argument constructor always uses
 * this class's own definition.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

public class AbstractPolicyCfg extends AbstractConfig {
  public static String CLASSIFICATIONS_SUBJECT = "encryption.metadata.classifications.subject";
  public static String CLASSIFICATIONS_SUBJECT_DOC
      = "Name of the schema registry subject to retrieve "
      + "classifications from.";

  protected static ConfigDef getConfigDef() {
    return new ConfigDef()
        .define(
            CLASSIFICATIONS_SUBJECT,
            ConfigDef.Type.STRING,
            null,
            ConfigDef.Importance.HIGH,
            CLASSIFICATIONS_SUBJECT_DOC
        );
  }

  protected AbstractPolicyCfg(Map<String, ?> properties) {
    super(getConfigDef(), properties, true);
  }

  protected AbstractPolicyCfg(ConfigDef configDef, Map<String, ?> properties) {
    super(configDef, properties, true);
  }

}
