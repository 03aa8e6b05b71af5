/*
 * Builds the default configuration upgrade: an UpgradeImpl with a single rule that rewrites values
 * of keys matching the regular expression ".*.policy.class" whose text starts with the old
 * serializers metadata package, replacing it with the new transformers package. Each call returns
 * a fresh instance.
 */
package io.confluent.crypto.encoding.upgrade;

import io.confluent.crypto.encoding.upgrade.impl.PackageRename;
import io.confluent.crypto.encoding.upgrade.impl.UpgradeImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Configuration upgrade factory.
 */
public class UpgradeFactory {

  /**
   * Build default configuration upgrade.
   *
   * @return newly built default configuration upgrade
   */
  public static Upgrade getUpgrade() {
    // Double-brace initialization: this creates an anonymous HashMap subclass and fills it in its
    // instance initializer.
    return new UpgradeImpl(new HashMap<String, List<UpgradeAction>>() {{
      // The key is a regular expression that UpgradeImpl applies to the whole key with
      // String.matches, so "value.serializer.policy.class" matches because "." matches any
      // character.
      put(".*.policy.class",
          Collections.singletonList(
              new PackageRename(
                  "io.confluent.kafka.secured.serializers.avro.metadata.impl",
                  "io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl")));
    }});
  }
}
