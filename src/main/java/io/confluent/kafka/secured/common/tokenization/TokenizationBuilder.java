package io.confluent.kafka.secured.common.tokenization;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;
import io.confluent.kafka.secured.common.encryption.Encryption;

import java.util.Collections;
import java.util.Map;

/**
 * Builds a {@link Tokenization} from properties seen under an optional prefix.
 */
public class TokenizationBuilder {
  private Encryption encryption;
  private Map<String, ?> properties = Collections.emptyMap();
  private String prefix;

  private TokenizationBuilder() {
  }

  public static TokenizationBuilder newBuilder() {
    return new TokenizationBuilder();
  }

  /**
   * Sets the encryption holding the tokenization key.
   * @param encryption encryption.
   * @return this.
   */
  public TokenizationBuilder withEncryption(Encryption encryption) {
    this.encryption = encryption;
    return this;
  }

  /**
   * Sets the properties.
   * @param properties properties naming the tokenization key.
   * @return this.
   */
  public TokenizationBuilder withProperties(Map<String, ?> properties) {
    this.properties = properties;
    return this;
  }

  /**
   * Sets the prefix, applied at {@link #build()}.
   * @param prefix prefix, may be null.
   * @return this.
   */
  public TokenizationBuilder withPrefix(String prefix) {
    this.prefix = prefix;
    return this;
  }

  /**
   * Builds the tokenization.
   * @return tokenization over the prefixed properties.
   */
  public Tokenization build() {
    return new Tokenization(encryption, ConfigurationUtils.withPrefix(properties, prefix));
  }
}
