/*
 * Checks a signature carried in the record headers against the payload bytes and returns the
 * payload unchanged when it matches. configure builds an Encryption handler if none was set and
 * reads the verify key name, provider name and key properties, using keys of the form prefix.name
 * when a prefix is set. transform picks the key or value signature header according to
 * setIsKeyTransformer, reading the same header names from SignatureKeys that the signing side
 * writes. It throws VerifyException when the header is missing or the check fails.
 */
package io.confluent.crypto.encoding.impl.transformers;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.Transformer;
import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.encryption.EncryptionBuilder;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.common.exceptions.VerifyException;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Verification transformer, verifies signatures.
 */
public class VerifyTransformer implements Transformer<byte[], byte[]>, Configurable {
  private static final Logger LOGGER = LoggerFactory.getLogger(SigningTransformer.class);

  /**
   * indicates whether the transformer is used for a key or value.
   */
  private boolean forKey;
  /**
   * A null or empty prefix means the property names are read without a prefix.
   */
  private String configurationPrefix;

  private Encryption encryption;
  /**
   * Filled only by configure; when it stays empty, transform calls the default verify on the
   * Encryption handler without key, provider or properties.
   */
  private String verifyCipherName;
  private CipherProperties cipherProperties;
  /**
   * Only passed to Encryption when a verify key name is present.
   */
  private String cipherProviderName;

  @Override
  public VerifyTransformer setIsKeyTransformer(boolean isKey) {
    // Decides which header holds the signature: key.signature when true, value.signature
    // otherwise.
    this.forKey = isKey;
    return this;
  }

  @Override
  public VerifyTransformer setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  /**
   * Sets the encryption to be used.
   * @param encryption Instance of the encryption handler.
   * @return VerifyTransformer instance with the encryption instance set.
   */
  public VerifyTransformer setEncryption(Encryption encryption) {
    this.encryption = encryption;
    return this;
  }

  @Override
  public void configure(Map<String, ?> configs) {
    if (encryption == null) {
      // Built from the full config map as given, without the prefix.
      encryption = EncryptionBuilder.newBuilder()
          .withProperties(configs)
          .build();
    }
    // Checked with StringUtils.isEmpty, so a null prefix and an empty prefix behave the same.
    final boolean noPrefix = StringUtils.isEmpty(configurationPrefix);

    // Only looked up while empty, so a value already present is kept across repeated configure
    // calls.
    if (StringUtils.isEmpty(this.verifyCipherName)) {
      if (noPrefix) {
        // Without a prefix the key is verify.key; with prefix app it becomes app.verify.key
        // through the format below.
        this.verifyCipherName = (String) configs.get("verify.key");
      } else
        this.verifyCipherName = (String) configs.get(String.format("%s.%s",
            configurationPrefix,
            "verify.key"));
    }
    if (StringUtils.isEmpty(this.cipherProviderName)) {
      if (noPrefix) {
        this.cipherProviderName = (String) configs.get("verify.provider.name");
      } else
        this.cipherProviderName = (String) configs.get(String.format("%s.%s",
            configurationPrefix,
            "verify.provider.name"));
    }
    // Wraps the raw string value for verify.key.properties, which may be absent from the map.
    if (this.cipherProperties == null) {
      if (noPrefix) {
        this.cipherProperties = new CipherProperties((String)
            configs.get("verify.key.properties"));
      } else {
        this.cipherProperties = new CipherProperties((String)
            configs.get(String.format("%s.%s",
                configurationPrefix,
                "verify.key.properties")));
      }
    }
  }

  @Override
  public byte[] transform(String topic,
      Headers headers,
      byte[] source,
      EncodingExecutionContext executionContext) {

    // extract the signature.
    final byte[] signature = HeadersUtils.get(headers, this.forKey ? SignatureKeys
        .SIGNATURE_KEY_FORKEY
        : SignatureKeys.SIGNATURE_KEY_FORVALUE);
    // A missing header fails at once, before any verification call is made.
    if (signature == null) {
      LOGGER.error("Signature not found.");
      throw new VerifyException(this.verifyCipherName, "Signature not found.");
    }
    // now verify
    final boolean isVerified = StringUtils.isEmpty(this.verifyCipherName)
        ? encryption.verify(signature,source)
        : encryption.verify(this.cipherProviderName,
            this.verifyCipherName,
            this.cipherProperties,
            signature,
            source);
    // A failed check throws rather than returning, so no unverified payload reaches the next
    // transformer.
    if (!isVerified) {
      LOGGER.error("Signature doesn't match.");
      throw new VerifyException(this.verifyCipherName, "Signature doesn't match.");
    }
    // The same array is returned; verification reads the bytes and leaves them as they were.
    return source;
  }
}
