package io.confluent.crypto.encoding.upgrade.impl;

import io.confluent.crypto.encoding.upgrade.Upgrade;
import io.confluent.crypto.encoding.upgrade.UpgradeAction;
import io.confluent.crypto.encoding.upgrade.UpgradedValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Upgrade implementation.
 */
public class UpgradeImpl implements Upgrade {
  private final Map<String, List<UpgradeAction>> actions;

  /**
   * Creates new upgrade implementation based on key matching.
   *
   * @param actions list of key match and actions
   */
  public UpgradeImpl(Map<String, List<UpgradeAction>> actions) {
    this.actions = actions;
  }

  /**
   * Upgrade producer or consumer configuration.
   *
   * @param conf producer or consumer configuration
   * @return upgraded configuration
   */
  @Override
  public Map<String, ?> doUpgrade(Map<String, ?> conf) {
    // The result is a new map and the input is left as it is. If two keys end up renamed to the
    // same key, the one put last wins.
    Map<String, Object> upgradedConf = new HashMap<>();
    conf.forEach((k, v) -> {
      String currentKey = k;
      Object currentValue = v;
      // Patterns are tried in map iteration order. Each action sees the key and value left by the
      // previous one, so a renamed key is tested against the remaining patterns.
      for (String key : this.actions.keySet()) {
        if (currentKey.matches(key)) {
          List<UpgradeAction> allActions = this.actions.get(key);
          for (UpgradeAction action : allActions) {
            UpgradedValue upgradedValue = action.execute(currentKey, currentValue);
            // A null result means this action leaves the pair unchanged.
            if (upgradedValue != null) {
              currentKey = upgradedValue.getKey();
              currentValue = upgradedValue.getValue();
            }
          }
        }
      }
      // Keys that no pattern matches are copied through as they are.
      upgradedConf.put(currentKey, currentValue);
    });
    return upgradedConf;
  }
}
