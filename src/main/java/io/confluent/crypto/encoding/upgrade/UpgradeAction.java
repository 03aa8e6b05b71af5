package io.confluent.crypto.encoding.upgrade;

/**
 * Upgrade action interface.
 */
public interface UpgradeAction {
  /**
   * upgrade configuration key value pair.
   *
   * @param key   configuration key
   * @param value configuration value
   * @return upgraded value or null if nothing is to be changed.
   */
  UpgradedValue execute(String key, Object value);
}
