package io.confluent.crypto.encoding.impl.transformers;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.Transformer;
import io.confluent.crypto.encoding.impl.transformers.processors.EncryptionProcessor;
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
 * Final encryption transformer, encrypts the bytes using {@link Encryption}.
 */
public class EncryptTransformer implements Transformer<byte[], byte[]>, Configurable {

  /**
   * Null means unprefixed keys, as does an empty string.
   */
  private String configurationPrefix = null;
  private Encryption encryption;
  private Tokenization tokenization;
  private CipherConfiguration encryptionCipherConfiguration;
  private CipherConfiguration cipherWrappingConfiguration;
  /**
   * Created only in configure, and only if not already present.
   */
  private EncryptionProcessor processor;

  /**
   * Sets the {@link CipherConfiguration} for encryption.
   *
   * @param encryptionCipherConfiguration the {@link CipherConfiguration}.
   * @return EncryptTransformer with the encryption ready.
   */
  public EncryptTransformer setEncryptionCipherConfiguration(CipherConfiguration
      encryptionCipherConfiguration) {
    this.encryptionCipherConfiguration = encryptionCipherConfiguration;
    return this;
  }

  /**
   * Sets the {@link CipherConfiguration} for wrapping configuration.
   *
   * @param cipherWrappingConfiguration the {@link CipherConfiguration}.
   * @return EncryptTransformer with the encryption ready.
   */
  public EncryptTransformer setCipherWrappingConfiguration(CipherConfiguration
      cipherWrappingConfiguration) {
    this.cipherWrappingConfiguration = cipherWrappingConfiguration;
    return this;
  }

  @Override
  public EncryptTransformer setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  /**
   * Sets the encryption instance.
   *
   * @param encryption The {@link Encryption} instance to use.
   * @return EncryptTransformer with the Encryption library.
   */
  public EncryptTransformer setEncryption(Encryption encryption) {
    this.encryption = encryption;
    return this;
  }

  /**
   * Sets the tokenization instance.
   *
   * @param tokenization The {@link Tokenization} instance to use.
   * @return EncryptTransformer with the tokenization library.
   */
  public EncryptTransformer setTokenization(Tokenization tokenization) {
    this.tokenization = tokenization;
    return this;
  }


  @Override
  public byte[] transform(String topic,
      Headers headers,
      byte[] source,
      EncodingExecutionContext executionContext) {

    // Precondition: configure has run. The processor is created nowhere else, so it is null before
    // that.
    return this.processor.encrypt(source,executionContext);
  }

  /**
   * Configures the transformer, gets the cipher configurations and prepares for the
   * transformation process.
   *
   * @param configs Name value pairs for configuring the transformer.
   */
  @Override
  public void configure(Map<String, ?> configs) {
    // A null prefix and an empty prefix both select the unprefixed key names.
    final boolean hasPrefix = !StringUtils.isEmpty(this.configurationPrefix);
    // A value from setEncryptionCipherConfiguration is kept. The map is consulted only when none
    // was set.
    if (this.encryptionCipherConfiguration == null) {
      this.encryptionCipherConfiguration = hasPrefix
          ? CipherConfigurationFactory.createConfiguration((Map) configs,
              configurationPrefix, "encryption.config.provider.class",
              "encryption.key", "encryption.provider.name",
              "encryption.key.properties")
          : CipherConfigurationFactory.createConfiguration((Map) configs,
              "encryption.config.provider.class",
              "encryption.key", "encryption.provider.name",
              "encryption.key.properties");
    }
    // A value from setCipherWrappingConfiguration is kept. Otherwise the wrapping settings are
    // read, under the prefix when there is one.
    if (this.cipherWrappingConfiguration == null) {
      this.cipherWrappingConfiguration = hasPrefix ? KeyWrappingUtils
          .getConfig((Map) configs,
          this.configurationPrefix)
          : KeyWrappingUtils.getConfig((Map) configs);

    }
    // An existing processor is kept. A second configure call therefore does not pick up cipher
    // configurations changed since then.
    if (this.processor == null) {
      this.processor = new EncryptionProcessor(this.encryptionCipherConfiguration,
          this.cipherWrappingConfiguration);
    }

    // Built from the full, unprefixed configs map, whatever the prefix.
    if (encryption == null) {
      this.encryption = EncryptionBuilder
          .newBuilder()
          .withProperties(configs)
          .build();
    }
    // Must come after the encryption step, because that instance is passed to the tokenization
    // builder.
    if (tokenization == null) {
      this.tokenization = TokenizationBuilder
          .newBuilder()
          .withEncryption(encryption)
          .withProperties(configs)
          .build();
    }
  }
}
