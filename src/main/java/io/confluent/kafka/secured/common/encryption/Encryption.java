package io.confluent.kafka.secured.common.encryption;

import io.confluent.kafka.secured.common.EncryptionCfgKeys;
import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;
import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.common.exceptions.KeyNotFoundException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Encryption, decryption, signing and verification with the keys of named providers.
 * A provider named {@code P} reads its keys from the properties under {@code P.}; an empty
 * provider name is the default provider.
 */
public class Encryption {
  private final Map<String, ?> properties;
  /**
   * One provider per name, built on first use; computeIfAbsent on a ConcurrentHashMap builds each
   * at most once, even under concurrent calls.
   */
  private final Map<String, CipherProvider> providers = new ConcurrentHashMap<>();

  /**
   * Constructor.
   * @param properties properties holding the key definitions.
   */
  public Encryption(Map<String, ?> properties) {
    this.properties = properties;
  }

  /**
   * Gets the provider of a name.
   * @param providerName provider name, null or empty for the default provider.
   * @return the provider.
   */
  public CipherProvider getCipherProvider(String providerName) {
    // Null and empty names both become the key "", so they share one default provider.
    return providers.computeIfAbsent(StringUtils.defaultString(providerName),
        name -> new CipherProvider(ConfigurationUtils.withPrefix(properties, name)));
  }

  /**
   * Gets a cipher.
   * @param providerName provider name, may be empty.
   * @param cipherName key name; empty for the key named by {@code encryption.key} or, where
   *     that is not set, by {@code decryption.key}.
   * @return the cipher.
   */
  public Cipher getCipher(String providerName, String cipherName) {
    // A null or empty key name falls back to the encryption.key setting, then to the
    // decryption.key setting; where neither has a non-empty value, getKeyName throws
    // KeyNotFoundException.
    return getCipherProvider(providerName).getCipher(StringUtils.isEmpty(cipherName)
        ? getKeyName(EncryptionCfgKeys.ENCRYPTION_KEY, EncryptionCfgKeys.DECRYPTION_KEY)
        : cipherName);
  }

  /**
   * Encrypts.
   * @param handler cipher handler.
   * @param data clear bytes.
   * @return encrypted bytes.
   */
  public byte[] encrypt(CipherHandler handler, byte[] data) {
    return handler.encrypt(data);
  }

  /**
   * Decrypts.
   * @param handler cipher handler.
   * @param data encrypted bytes.
   * @return clear bytes.
   */
  public byte[] decrypt(CipherHandler handler, byte[] data) {
    return handler.decrypt(data);
  }

  /**
   * Decrypts a Base64 string of encrypted bytes.
   * @param handler cipher handler.
   * @param data Base64 of the encrypted bytes.
   * @return clear string.
   */
  public String decrypt(CipherHandler handler, String data) {
    // The basic Base64 decoder throws IllegalArgumentException on characters outside the Base64
    // alphabet; the clear bytes are read as UTF-8.
    return new String(handler.decrypt(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
  }

  /**
   * Signs with the key named by {@code signing.key}.
   * @param data data to sign.
   * @return signature.
   */
  public byte[] sign(byte[] data) {
    // A null provider name selects the default provider, and the handler gets null cipher
    // properties.
    return sign(null, getKeyName(EncryptionCfgKeys.SIGNING_KEY), null, data);
  }

  /**
   * Signs with a given key.
   * @param providerName provider name.
   * @param cipherName key name.
   * @param properties cipher properties.
   * @param data data to sign.
   * @return signature.
   */
  public byte[] sign(String providerName, String cipherName, CipherProperties properties,
      byte[] data) {
    return getCipher(providerName, cipherName).getHandler(properties).sign(data);
  }

  /**
   * Verifies with the key named by {@code verify.key}.
   * @param signature signature.
   * @param data signed data.
   * @return true when the signature matches.
   */
  public boolean verify(byte[] signature, byte[] data) {
    return verify(null, getKeyName(EncryptionCfgKeys.VERIFY_KEY), null, signature, data);
  }

  /**
   * Verifies with a given key.
   * @param providerName provider name.
   * @param cipherName key name.
   * @param properties cipher properties.
   * @param signature signature.
   * @param data signed data.
   * @return true when the signature matches.
   */
  public boolean verify(String providerName, String cipherName, CipherProperties properties,
      byte[] signature, byte[] data) {
    return getCipher(providerName, cipherName).getHandler(properties).verify(signature, data);
  }

  /**
   * Reads the top-level properties, not a provider's prefixed ones. The first setting with a
   * non-empty value wins, in argument order. Values go through toString, so non-String values are
   * accepted.
   */
  private String getKeyName(String... settings) {
    for (String setting : settings) {
      Object name = properties.get(setting);
      if (name != null && !StringUtils.isEmpty(name.toString())) {
        return name.toString();
      }
    }
    // Example with two settings: "No key named by 'a' or 'b'.", the names joined by "' or '".
    throw new KeyNotFoundException(null,
        "No key named by '" + String.join("' or '", settings) + "'.");
  }
}
