package io.confluent.kafka.secured.common.encryption;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;

import java.util.Collections;
import java.util.Map;

/**
 * Builds an {@link Encryption} from properties seen under an optional prefix.
 */
public class EncryptionBuilder {
  private Map<String, ?> properties = Collections.emptyMap();
  private String prefix;

  private EncryptionBuilder() {
  }

  public static EncryptionBuilder newBuilder() {
    return new EncryptionBuilder();
  }

  /**
   * Sets the properties.
   * @param properties properties holding the key definitions.
   * @return this.
   */
  public EncryptionBuilder withProperties(Map<String, ?> properties) {
    this.properties = properties;
    return this;
  }

  /**
   * Sets the prefix, applied at {@link #build()}.
   * @param prefix prefix, may be null.
   * @return this.
   */
  public EncryptionBuilder withPrefix(String prefix) {
    this.prefix = prefix;
    return this;
  }

  /**
   * Builds the encryption.
   * @return encryption over the prefixed properties.
   */
  public Encryption build() {
    return new Encryption(ConfigurationUtils.withPrefix(properties, prefix));
  }
}
