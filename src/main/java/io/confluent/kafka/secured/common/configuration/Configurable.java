package io.confluent.kafka.secured.common.configuration;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;

/**
 * A named component created from configuration.
 */
public interface Configurable {
  /**
   * Builds the configuration of the component.
   * @param properties properties of the component.
   * @param name name of the component.
   * @return the component's configuration.
   */
  AbstractConfig getConfig(EncryptionProperties properties, String name);

  /**
   * Configures the component.
   * @param name name of the component.
   * @param config configuration built by {@link #getConfig(EncryptionProperties, String)}.
   * @param properties all properties.
   */
  void configure(String name, AbstractConfig config, Map<String, ?> properties);
}
