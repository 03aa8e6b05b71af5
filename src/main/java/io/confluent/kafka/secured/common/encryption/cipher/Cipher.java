package io.confluent.kafka.secured.common.encryption.cipher;

import io.confluent.kafka.secured.common.EncryptionCfgKeys;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

/**
 * A named key of a given type.
 */
public class Cipher {
  private final String name;
  private final byte[] data;
  private final EncryptionCfgKeys.CIPHER_TYPES type;

  /**
   * Constructor.
   * @param name name of the key.
   * @param data raw key bytes.
   * @param type type of the key.
   */
  public Cipher(String name, byte[] data, EncryptionCfgKeys.CIPHER_TYPES type) {
    this.name = name;
    this.data = data;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  /**
   * Raw key bytes.
   * @return the key bytes.
   */
  public byte[] getData() {
    return data;
  }

  public EncryptionCfgKeys.CIPHER_TYPES getType() {
    return type;
  }

  /**
   * Handler using this key with the given properties.
   * @param properties cipher properties, may be null.
   * @return cipher handler.
   */
  public CipherHandler getHandler(CipherProperties properties) {
    return new CipherHandler(this, properties);
  }
}
