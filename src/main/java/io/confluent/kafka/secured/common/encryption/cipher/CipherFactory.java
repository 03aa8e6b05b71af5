package io.confluent.kafka.secured.common.encryption.cipher;

import io.confluent.kafka.secured.common.EncryptionCfgKeys;

/**
 * Creates ciphers from raw key bytes.
 */
public class CipherFactory {

  /**
   * Creates a cipher.
   * @param name name of the key.
   * @param data raw key bytes.
   * @param type type of the key.
   * @return the cipher.
   */
  public static Cipher getCipher(String name, byte[] data, EncryptionCfgKeys.CIPHER_TYPES type) {
    return new Cipher(name, data, type);
  }
}
