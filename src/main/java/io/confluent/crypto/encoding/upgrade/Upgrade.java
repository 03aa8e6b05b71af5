package io.confluent.crypto.encoding.upgrade;

import java.util.Map;

/**
 * Upgrade interface.
 */
public interface Upgrade {
  /**
   * Upgrade producer or consumer configuration.
   *
   * @param configuration producer or consumer configuration
   * @return upgraded configuration
   */
  Map<String, ?> doUpgrade(Map<String, ?> configuration);
}
