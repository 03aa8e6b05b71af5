/*
 * Upgrade action that moves a class name from one package to another, leaving the key unchanged
 * and returning null when the value is not a String or does not start with the old name.
 */
package io.confluent.crypto.encoding.upgrade.impl;

import io.confluent.crypto.encoding.upgrade.UpgradeAction;
import io.confluent.crypto.encoding.upgrade.UpgradedValue;

/**
 * Rename package.
 */
public class PackageRename implements UpgradeAction {
  private final String oldName;
  private final String newName;

  public PackageRename(String oldName, String newName) {
    this.oldName = oldName;
    this.newName = newName;
  }

  @Override
  public UpgradedValue execute(String key, Object value) {
    if (value instanceof String && ((String) value).startsWith(this.oldName)) {
      // replaceAll treats oldName as a regular expression and replaces every match in the value,
      // not only the leading prefix.
      return new UpgradedValueImpl(key, ((String) value).replaceAll(this.oldName, this.newName));
    } else {
      return null;
    }
  }
}
