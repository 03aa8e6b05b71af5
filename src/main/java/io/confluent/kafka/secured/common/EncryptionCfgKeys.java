package io.confluent.kafka.secured.common;

import java.util.Locale;

/**
 * Configuration keys read by the encryption core.
 */
public interface EncryptionCfgKeys {
  /**
   * Prefix of a key definition: {@code cipher.<name>.key} and {@code cipher.<name>.type}.
   */
  String CIPHER_PREFIX = "cipher.";

  /**
   * Suffix of a key definition holding the key bytes in Base64.
   */
  String CIPHER_KEY_SUFFIX = ".key";

  /**
   * Suffix of a key definition holding its {@link CIPHER_TYPES} name, AES by default.
   */
  String CIPHER_TYPE_SUFFIX = ".type";

  /**
   * Name of the default key, used when a cipher name is empty.
   */
  String ENCRYPTION_KEY = "encryption.key";

  /**
   * Name of the default key where {@link #ENCRYPTION_KEY} is not set, as on a consumer.
   */
  String DECRYPTION_KEY = "decryption.key";

  /**
   * Name of the key used to sign when no cipher is given.
   */
  String SIGNING_KEY = "signing.key";

  /**
   * Name of the key used to verify when no cipher is given.
   */
  String VERIFY_KEY = "verify.key";

  /**
   * Name of the tokenization key.
   */
  String TOKENIZATION_KEY = "tokenization.key";

  /**
   * Provider of the tokenization key.
   */
  String TOKENIZATION_PROVIDER_NAME = "tokenization.provider.name";

  /**
   * Supported cipher types.
   */
  enum CIPHER_TYPES {
    AES;

    /**
     * Cipher type of a name, case insensitive.
     * @param value type name.
     * @return the cipher type.
     */
    public static CIPHER_TYPES fromString(String value) {
      return valueOf(value.toUpperCase(Locale.ROOT));
    }
  }
}
