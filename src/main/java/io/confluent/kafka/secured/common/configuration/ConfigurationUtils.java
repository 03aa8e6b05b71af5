package io.confluent.kafka.secured.common.configuration;

import io.confluent.kafka.secured.serializers.utils.ConfigUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Configuration helpers.
 */
public final class ConfigurationUtils {

  private ConfigurationUtils() {
  }

  /**
   * Configuration seen under a prefix: the entries under {@code prefix.}, with the prefix
   * removed, laid over the other entries.
   * @param originals original configuration.
   * @param prefix prefix, may be null or empty.
   * @return the originals when the prefix is empty, the prefixed view otherwise.
   */
  @SuppressWarnings("unchecked")
  public static Map<String, ?> withPrefix(Map<?, ?> originals, String prefix) {
    return StringUtils.isEmpty(prefix) || originals == null
        ? (Map<String, ?>) originals
        : ConfigUtils.getChildConfig(prefix, (Map<String, ?>) originals);
  }
}
