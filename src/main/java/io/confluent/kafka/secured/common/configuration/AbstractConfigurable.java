package io.confluent.kafka.secured.common.configuration;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

/**
 * Configurable component keeping the configuration it was configured with.
 */
public abstract class AbstractConfigurable implements Configurable {
  private AbstractConfig config;

  @Override
  public AbstractConfig getConfig(EncryptionProperties properties, String name) {
    return new AbstractConfig(getConfigDef(), properties, false);
  }

  @Override
  public void configure(String name, AbstractConfig config, Map<String, ?> properties) {
    this.config = config;
  }

  /**
   * Definition of the component's settings, none by default.
   * @return the configuration definition.
   */
  protected ConfigDef getConfigDef() {
    return new ConfigDef();
  }

  /**
   * Configuration the component was configured with.
   * @return the configuration.
   */
  protected AbstractConfig getConfig() {
    return config;
  }
}
