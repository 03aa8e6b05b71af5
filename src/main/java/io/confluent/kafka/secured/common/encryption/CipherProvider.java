package io.confluent.kafka.secured.common.encryption;

import io.confluent.kafka.secured.common.EncryptionCfgKeys;
import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.CipherFactory;
import io.confluent.kafka.secured.common.exceptions.KeyNotFoundException;

import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keys of one provider: those defined as {@code cipher.<name>.key} in its properties and those
 * pushed at run time, such as keys unwrapped from record headers.
 */
public class CipherProvider {
  private final Map<String, ?> properties;
  private final Map<String, Cipher> ciphers = new ConcurrentHashMap<>();

  /**
   * Constructor.
   * @param properties properties holding the key definitions.
   */
  public CipherProvider(Map<String, ?> properties) {
    this.properties = properties;
  }

  /**
   * Gets a cipher.
   * @param name name of the key.
   * @return the cipher.
   * @throws KeyNotFoundException when the key is neither defined nor pushed.
   */
  public Cipher getCipher(String name) {
    return ciphers.computeIfAbsent(name, this::loadCipher);
  }

  /**
   * Adds or replaces a cipher, returned by later {@link #getCipher(String)} calls.
   * @param cipher the cipher.
   */
  public void pushCipher(Cipher cipher) {
    ciphers.put(cipher.getName(), cipher);
  }

  private Cipher loadCipher(String name) {
    String prefix = EncryptionCfgKeys.CIPHER_PREFIX + name;
    Object key = properties.get(prefix + EncryptionCfgKeys.CIPHER_KEY_SUFFIX);
    if (key == null) {
      throw new KeyNotFoundException(name, "No key defined.");
    }
    Object type = properties.get(prefix + EncryptionCfgKeys.CIPHER_TYPE_SUFFIX);
    return CipherFactory.getCipher(name, Base64.getDecoder().decode(key.toString()),
        type == null
            ? EncryptionCfgKeys.CIPHER_TYPES.AES
            : EncryptionCfgKeys.CIPHER_TYPES.fromString(type.toString()));
  }
}
