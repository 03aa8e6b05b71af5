package io.confluent.crypto.encoding.impl.transformers;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.Transformer;
import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.encryption.EncryptionBuilder;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.common.exceptions.SigningException;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Signing operation.
 */
public class SigningTransformer implements Transformer<byte[], byte[]>, Configurable {

  private static final Logger LOGGER = LoggerFactory.getLogger(SigningTransformer.class);

  /**
   * indicates whether the transformer is used for a key or value.
   */
  private boolean forKey;
  /**
   * For example, the prefix "value" makes the keys read as "value.signing.key",
   * "value.signing.provider.name" and "value.signing.key.properties".
   */
  private String configurationPrefix;

  private Encryption encryption;
  private String signingCipherName;
  private CipherProperties cipherProperties;
  private String cipherProviderName;


  /**
   * Sets the signing Cipher name.
   *
   * @param signingCipherName Name of the signing cipher.
   * @return SigningTransformer instance with signing cipher set.
   */
  public SigningTransformer setSigningCipherName(String signingCipherName) {
    this.signingCipherName = signingCipherName;
    return this;
  }

  /**
   * Sets the signing Cipher properties.
   *
   * @param cipherProperties The signing cipher properties.
   * @return SigningTransformer instance with signing cipher properties set.
   */
  public SigningTransformer setCipherProperties(CipherProperties cipherProperties) {
    this.cipherProperties = cipherProperties;
    return this;
  }

  /**
   * Sets the signing Cipher provider name.
   *
   * @param cipherProviderName Name of the signing cipher provider (Java Security).
   * @return SigningTransformer instance with signing cipher provider set.
   */
  public SigningTransformer setCipherProviderName(String cipherProviderName) {
    this.cipherProviderName = cipherProviderName;
    return this;
  }

  /**
   * Sets the encryption handler.
   *
   * @param encryption The encryption handler instance to use.
   * @return SigningTransformer instance with the signing handler.
   */
  public SigningTransformer setEncryption(Encryption encryption) {
    this.encryption = encryption;
    return this;
  }

  @Override
  public SigningTransformer setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }


  /**
   * Selects the header the signature is written under: "key.signature" when true,
   * "value.signature" otherwise.
   */
  @Override
  public SigningTransformer setIsKeyTransformer(boolean isKey) {
    forKey = isKey;
    return this;
  }

  /**
   * Values set through the setters are kept. Only unset ones are read from configs, with the
   * prefix joined by a dot.
   */
  @Override
  public void configure(Map<String, ?> configs) {

    // Built from the full, unprefixed configs map, whatever the prefix.
    if (encryption == null) {
      encryption = EncryptionBuilder.newBuilder()
          .withProperties(configs)
          .build();
    }
    // A null prefix and an empty prefix both mean unprefixed keys.
    final boolean noPrefix = StringUtils.isEmpty(configurationPrefix);

    // An empty name counts as unset, so it is replaced by the config value, which may itself be
    // null.
    if (StringUtils.isEmpty(this.signingCipherName)) {
      if (noPrefix) {
        this.signingCipherName = (String) configs.get("signing.key");
      } else
        this.signingCipherName = (String) configs.get(String.format("%s.%s",
            configurationPrefix,
            "signing.key"));
    }
    if (StringUtils.isEmpty(this.cipherProviderName)) {
      if (noPrefix) {
        this.cipherProviderName = (String) configs.get("signing.provider.name");
      } else
        this.cipherProviderName = (String) configs.get(String.format("%s.%s",
            configurationPrefix,
            "signing.provider.name"));
    }
    // CipherProperties is built even when the property is absent, in which case it receives a null
    // string.
    if (this.cipherProperties == null) {
      if (noPrefix) {
        this.cipherProperties = new CipherProperties((String)
            configs.get("signing.key.properties"));
      } else {
        this.cipherProperties = new CipherProperties((String)
            configs.get(String.format("%s.%s",
                configurationPrefix,
                "signing.key.properties")));
      }
    }


  }

  /**
   * Signs the bytes and stores the signature in a header. The payload itself is not altered.
   */
  @Override
  public byte[] transform(String topic,
      Headers headers,
      byte[] source,
      EncodingExecutionContext executionContext) {
    // An empty cipher name selects the encryption handler's default signing. Otherwise the named
    // cipher, provider and properties are used.
    final byte[] signature = StringUtils.isEmpty(this.signingCipherName)
        ? encryption.sign(source)
        : encryption.sign(this.cipherProviderName,
            this.signingCipherName,
            this.cipherProperties,
            source);
    // A null or zero-length signature is treated as a failure rather than writing an empty header.
    if (signature == null || signature.length == 0) {
      LOGGER.warn("No signature returned.");
      throw new SigningException(this.signingCipherName, "No signature returned.");
    }
    // now set to the header
    HeadersUtils.setIfMissing(headers,
        this.forKey ? SignatureKeys.SIGNATURE_KEY_FORKEY
            : SignatureKeys.SIGNATURE_KEY_FORVALUE,
        () -> signature);

    // The original bytes are returned, so a later stage sees exactly what was signed.
    return source;
  }
}
