package io.confluent.crypto.encoding.upgrade.impl;

import io.confluent.crypto.encoding.upgrade.UpgradedValue;

/**
 * Upgraded key and value.
 */
public class UpgradedValueImpl implements UpgradedValue {
  private final String key;
  private final Object value;

  /**
   * Constructor.
   * @param key upgraded key.
   * @param value upgraded value.
   */
  public UpgradedValueImpl(String key, Object value) {
    this.key = key;
    this.value = value;
  }

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public Object getValue() {
    return value;
  }
}
