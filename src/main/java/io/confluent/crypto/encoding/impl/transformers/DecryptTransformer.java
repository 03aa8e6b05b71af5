/*
 * Decrypts byte payloads by handing them to a DecryptionProcessor built from two cipher
 * configurations, one for decryption and one for unwrapping keys. configure fills in each
 * configuration, Encryption and Tokenization not already set, reading keys through the prefix when
 * one is given, and then rebuilds the processor. transform passes the source bytes and the
 * execution context to that processor and returns its result. Encryption or Tokenization must be
 * set before configure runs for it to be used in place of a built one.
 */
package io.confluent.crypto.encoding.impl.transformers;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.Transformer;
import io.confluent.crypto.encoding.impl.transformers.processors.DecryptionProcessor;
import io.confluent.crypto.encoding.impl.transformers.processors.wrapping.KeyWrappingUtils;
import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.encryption.EncryptionBuilder;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.common.tokenization.TokenizationBuilder;
import io.confluent.kafka.secured.serializers.configuration.CipherConfiguration;
import io.confluent.kafka.secured.serializers.configuration.CipherConfigurationFactory;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;

/**
 * Final decryption transformer, decrypts the bytes using {@link Encryption}.
 */
public class DecryptTransformer implements Transformer<byte[], byte[]>, Configurable {

  private String configurationPrefix;
  private Encryption encryption;
  private Tokenization tokenization;

  /**
   * Holds the decryption cipher settings; only configure fills it, and a value already present is
   * kept.
   */
  private CipherConfiguration decryptionCipherConfiguration;
  /**
   * Holds the key-unwrapping settings read by KeyWrappingUtils; like the decryption settings, it
   * is only filled while null.
   */
  private CipherConfiguration cipherUnwrappingConfiguration;

  /**
   * Built by configure, or lazily by transform when configure has not run.
   */
  private DecryptionProcessor processor;

  @Override
  public DecryptTransformer setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  /**
   * Sets the encryption handler.
   *
   * @param encryption The {@link Encryption} instance.
   * @return DecryptTransformer instance with the {@link Encryption} instance set.
   */
  public DecryptTransformer setEncryption(Encryption encryption) {
    this.encryption = encryption;
    return this;
  }

  /**
   * Sets the tokenization handler.
   *
   * @param tokenization The {@link Tokenization} instance.
   * @return DecryptTransformer instance with the {@link Tokenization} instance set.
   */
  public DecryptTransformer setTokenization(Tokenization tokenization) {
    this.tokenization = tokenization;
    return this;
  }

  @Override
  public byte[] transform(String topic,
      Headers headers,
      byte[] source,
      EncodingExecutionContext executionContext) {

    // create the processor if configure has not done so
    if (processor == null) {
      // Uses whichever cipher configurations are set at this point, so the processor reflects the
      // state at the first transform.
      processor = new DecryptionProcessor(this.decryptionCipherConfiguration,
          this.cipherUnwrappingConfiguration);
    }
    return processor.decrypt(source, executionContext);
  }

  @Override
  public void configure(Map<String, ?> configs) {
    // A null prefix and an empty prefix both count as no prefix, so the unprefixed property names
    // are read.
    final boolean hasPrefix = !StringUtils.isEmpty(configurationPrefix);
    // Only filled while null, so a second configure call keeps the first decryption configuration.
    if (decryptionCipherConfiguration == null) {
      this.decryptionCipherConfiguration = hasPrefix
          ? CipherConfigurationFactory.createConfiguration((Map) configs,
              configurationPrefix,
              "decryption.config.provider", "decryption.key",
              "decryption.provider.name",
              "decryption.key.properties")
          : CipherConfigurationFactory.createConfiguration((Map) configs,
              "decryption.config.provider", "decryption.key",
              "decryption.provider.name",
              "decryption.key.properties");
    }
    if (cipherUnwrappingConfiguration == null) {
      // Chooses the prefixed or unprefixed KeyWrappingUtils lookup on the same prefix test as the
      // decryption settings.
      this.cipherUnwrappingConfiguration = hasPrefix ? KeyWrappingUtils
          .getConfig((Map) configs,
              configurationPrefix)
          : KeyWrappingUtils.getConfig((Map) configs);

    }
    // Unlike the configurations, the processor is rebuilt on every configure call, replacing any
    // one created earlier by transform.
    this.processor =
        new DecryptionProcessor(this.decryptionCipherConfiguration,
            this.cipherUnwrappingConfiguration);

    if (encryption == null) {
      // Built from the full config map as given, without the prefix.
      this.encryption = EncryptionBuilder.newBuilder()
          .withProperties(configs)
          .build();
    }
    if (tokenization == null) {
      // Created after Encryption so it can take that instance; reversing the two blocks would hand
      // it a null Encryption when none was set.
      this.tokenization = TokenizationBuilder
          .newBuilder()
          .withEncryption(encryption)
          .withProperties(configs)
          .build();
    }
  }
}
