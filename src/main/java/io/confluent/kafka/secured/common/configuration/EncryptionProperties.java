package io.confluent.kafka.secured.common.configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * Properties of a named component: the entries under its name laid over the others.
 */
public class EncryptionProperties extends HashMap<String, Object> {

  /**
   * Constructor.
   * @param properties all properties.
   * @param name name of the component.
   */
  public EncryptionProperties(Map<String, ?> properties, String name) {
    super(ConfigurationUtils.withPrefix(properties, name));
  }
}
