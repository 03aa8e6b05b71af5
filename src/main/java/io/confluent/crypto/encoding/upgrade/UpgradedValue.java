package io.confluent.crypto.encoding.upgrade;

/**
 * Value after upgrade.
 */
public interface UpgradedValue {
  /**
   * Get upgraded key.
   *
   * @return upgraded key
   */
  String getKey();

  /**
   * Get upgraded value.
   *
   * @return upgraded value.
   */
  Object getValue();
}
