/*
 * Builds a transformer pipeline from configuration. The "stages" entry lists stage names in order.
 * Each name N gets its own class key "stage.N", and getStages creates and configures one
 * transformer per name in that order. The definition is extended for each instance because the
 * stage keys depend on which names are listed.
 */
package io.confluent.crypto.encoding;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.common.config.ConfigException;
import org.apache.kafka.common.utils.Utils;

/**
 * Configuration for composite transformer
 */
public class CompositeTransformerConfig extends AbstractConfig {

  private static ConfigDef configDef = new ConfigDef()
      .define("stages",
          ConfigDef.Type.LIST,
          ConfigDef.Importance.HIGH,
          "List of stages to execute");

  /**
   * Constructor.
   * @param originals Original configuration.
   */
  public CompositeTransformerConfig(Map<?, ?> originals) {
    // The shared definition is extended before the superclass parses the originals, so each stage
    // class key is typed and checked. The last argument turns off logging of the values.
    super(updateStages(configDef, originals), originals, false);
  }

  private static ConfigDef updateStages(ConfigDef configDef, Map<?, ?> originals) {
    ConfigDef result = new ConfigDef(configDef);
    // Requires "stages" as a comma-separated String. For "a, b" this defines "stage.a" and
    // "stage.b"; blank entries, such as the middle one in "a,,b", define nothing.
    String stageNames = (String) originals.get("stages");
    for (String stageName: stageNames.split(",")) {
      stageName = stageName.trim();
      if (!"".equals(stageName)) {
        result.define("stage." + stageName,
            ConfigDef.Type.CLASS,
            ConfigDef.Importance.HIGH,
            "Class for the given transformation stage");
      }
    }
    return result;
  }

  /**
   * Instantiates the stages from the original configuration.
   * @return list of stages.
   */
  public List<Transformer<Object, Object>> getStages() {
    List<Transformer<Object, Object>> stages = new LinkedList<>();

    for (String stageName: getList("stages")) {
        stages.add(this.createConfiguredInstance(
            "stage." + stageName, Transformer.class));
    }

    // The order of the returned list follows the "stages" list, and CompositeTransformer runs its
    // stages in that order.
    return new ArrayList<>(stages);
  }

  /**
   * Only keys starting with "stage.a." reach stage a, with that prefix removed, so "stage.a.mode"
   * arrives as "mode".
   */
  private <T> T createConfiguredInstance(String key, Class<T> t) {
    return createConfiguredInstance(this.getClass(key), t,
        originalsWithPrefix(key + "."));
  }

  private <T> T createConfiguredInstance(Class<?> k, Class<T> t, Map<String, Object> configPairs) {
    Objects.requireNonNull(k);
    Objects.requireNonNull(t);

    Object o = Utils.newInstance(k);

    if (!t.isInstance(o)) {
      throw new ConfigException(k + " is not an instance of " + t.getName());
    }

    if (o instanceof Configurable) {
      ((Configurable) o).configure(configPairs);
    }

    return t.cast(o);
  }
}
