package io.confluent.crypto.encoding;

import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.serializers.configuration.CipherConfiguration;

import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.common.header.Headers;

/**
 * Object carrying the context of the serialization.
 */
public class EncodingExecutionContext {

  public Tokenization getTokenization() {
    return tokenization;
  }

  /**
   * All context fields are final and set once, in the constructor.
   */
  private final String topic;
  private final Headers headers;
  private final Object data;
  private final Encryption encryption;
  private final Tokenization tokenization;

  public String getTopic() {
    return topic;
  }

  public Headers getHeaders() {
    return headers;
  }

  public Object getData() {
    return data;
  }

  /**
   * Constructor.
   * @param topic topic associated.
   * @param headers headers
   * @param data data to encrypt.
   * @param encryption encryption object
   * @param tokenization tokenization object
   */
  public EncodingExecutionContext(String topic,
      Headers headers,
      Object data,
      Encryption encryption,
      Tokenization tokenization) {
    this.topic = topic;
    this.headers = headers;
    this.data = data;
    this.encryption = encryption;
    this.tokenization = tokenization;
  }

  /**
   * Both caches belong to this context and share one key format. Only the synchronized methods
   * touch them.
   */
  private final Map<String, Cipher> cipherCache = new HashMap<>();
  private final Map<String, CipherHandler> handlerCache = new HashMap<>();

  /**
   * Gets the cipher handler.
   * @param configuration configuration of the handler
   * @return cipher handler.
   */
  public synchronized CipherHandler getHandler(CipherConfiguration configuration) {
    // The handler is built from the cached cipher. Calling getCipher here is fine because
    // synchronized locks are reentrant.
    return handlerCache.computeIfAbsent(getKey(configuration),
        k -> getCipher(configuration).getHandler(configuration.getCipherProperties(this)));
  }

  /**
   * Gets the cipher.
   * @param configuration configuration of the handler
   * @return cipher
   */
  public synchronized Cipher getCipher(CipherConfiguration configuration) {
    // A cipher is looked up from encryption only once per key per context.
    return cipherCache.computeIfAbsent(getKey(configuration),
      k -> encryption.getCipher(
          configuration.getProviderName(this),
          configuration.getCipherName(this)));
  }

  /**
   * Puts a cipher in the cache, drops the cached handler for it and pushes
   * the cipher to its provider.
   * @param cipher cipher to use.
   * @param configuration configuration
   */
  public synchronized void putCipher(Cipher cipher, CipherConfiguration configuration) {
    String key = getKey(configuration);
    cipherCache.put(key, cipher);
    // Dropping the handler makes the next getHandler rebuild it from the new cipher instead of the
    // replaced one.
    handlerCache.remove(key);
    encryption.getCipherProvider(configuration.getProviderName(this)).pushCipher(cipher);
  }

  /**
   * Delegates to encryption's encrypt.
   * @param bytesToEncrypt bytes to encrypt.
   * @param configuration cipher configuration.
   * @return encrypted bytes.
   */
  public byte[] encrypt(byte[] bytesToEncrypt, CipherConfiguration configuration) {
    return encryption.encrypt(this.getHandler(configuration), bytesToEncrypt);
  }

  /**
   * Delegates to encryption's encrypt.
   * @param bytesToEncrypt bytes to encrypt
   * @param handler cipher handler.
   * @return encrypted bytes.
   */
  public byte[] encrypt(byte[] bytesToEncrypt, CipherHandler handler) {
    return encryption.encrypt(handler, bytesToEncrypt);
  }

  /**
   * Delegates to encryption's decrypt.
   * @param bytesToDecrypt bytes to decrypt
   * @param configuration configuration
   * @return decrypted bytes.
   */
  public byte[] decrypt(byte[] bytesToDecrypt, CipherConfiguration configuration) {
    return encryption.decrypt(this.getHandler(configuration), bytesToDecrypt);
  }

  public String decrypt(String stringToDecrypt, CipherConfiguration configuration) {
    return encryption.decrypt(this.getHandler(configuration), stringToDecrypt);
  }

  /**
   * Delegates to encryption's decrypt.
   * @param bytesToDecrypt bytes to decrypt
   * @param handler handler
   * @return decrypted bytes.
   */
  public byte[] decrypt(byte[] bytesToDecrypt, CipherHandler handler) {
    return encryption.decrypt(handler, bytesToDecrypt);
  }

  public String decrypt(String stringToDecrypt, CipherHandler handler) {
    return encryption.decrypt(handler, stringToDecrypt);
  }

  private String getKey(CipherConfiguration configuration) {
    // The key joins provider, cipher name and properties, so configurations that differ only in
    // properties get separate entries.
    return String.format("%s:%s:%s",
        configuration.getProviderName(this),
        configuration.getCipherName(this),
        configuration.getCipherProperties(this));
  }

}
