/*
 * Kafka deserializer base that decodes secured payload bytes and then hands the clear bytes to a
 * subclass-provided inner deserializer. configure must run before deserialize: it upgrades the
 * configuration, builds Encryption and Tokenization unless they were injected through the setters,
 * and then configures the inner deserializer and the PayloadDecoder. Each deserialize call passes
 * topic, headers, raw data and both security objects to the decoder in an
 * EncodingExecutionContext.
 */
package io.confluent.kafka.secured.serializers;

import io.confluent.crypto.encoding.Decoder;
import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.PayloadDecoder;
import io.confluent.crypto.encoding.upgrade.UpgradeFactory;
import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.encryption.EncryptionBuilder;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.common.tokenization.TokenizationBuilder;

import java.util.Map;

import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.Deserializer;

/**
 * Secured generic deserializer.
 */
public abstract class SecuredGenericDeserializer<T> implements Deserializer<T> {
  private Encryption encryption;
  private Tokenization tokenization;
  private Deserializer<T> innerDeserializer;
  private Decoder<byte[], byte[]> decoder;

  /**
   * Setters return this for chaining and take effect only if called before configure, which builds
   * each object only while it is still null.
   */
  public SecuredGenericDeserializer<T> setEncryption(Encryption encryption) {
    this.encryption = encryption;
    return this;
  }

  public SecuredGenericDeserializer<T> setTokenization(Tokenization tokenization) {
    this.tokenization = tokenization;
    return this;
  }

  public Encryption getEncryption() {
    return this.encryption;
  }

  public Tokenization getTokenization() {
    return this.tokenization;
  }

  @Override
  public void configure(Map<String, ?> configs, boolean isKey) {
    // The cipher prefix is chosen by role: "key.deserializer" for keys, "value.deserializer" for
    // values.
    configure(configs, isKey, isKey ? "key.deserializer" : "value.deserializer");
  }

  /**
   * Initializes deserializer.
   *
   * @param configs                   deserializer configuration
   * @param isKey                     whether the deserializer is used for keys
   * @param cipherConfigurationPrefix cipher configuration prefix
   */
  public void configure(Map<String, ?> configs, boolean isKey, String cipherConfigurationPrefix) {
    // A null encryption prefix is passed on to the builders and to getInnerDeserializer.
    configure(configs, isKey, cipherConfigurationPrefix, null);
  }


  /**
   * Initializes deserializer.
   *
   * @param configs                       deserializer configuration
   * @param isKey                         whether the deserializer is used for keys
   * @param cipherConfigurationPrefix     cipher configuration prefix
   * @param encryptionConfigurationPrefix encryption configuration prefix
   */
  public void configure(Map<String, ?> configs, boolean isKey, String cipherConfigurationPrefix, String encryptionConfigurationPrefix) {
    // Upgrading first means every later step reads the renamed policy class values; UpgradeImpl
    // returns a new map, so the caller's map is not written to.
    Map<String, ?> conf = UpgradeFactory.getUpgrade().doUpgrade(configs);
    if (this.encryption == null) {
      this.encryption = EncryptionBuilder.newBuilder().withProperties(conf).withPrefix(encryptionConfigurationPrefix).build();
    }

    // Tokenization is built from this.encryption, so it must come after the encryption step above.
    if (this.tokenization == null) {
      this.tokenization = TokenizationBuilder.newBuilder().withEncryption(this.encryption).withPrefix(encryptionConfigurationPrefix).withProperties(conf).build();
    }

    // The inner deserializer is looked up with the encryption prefix, while the decoder below uses
    // the cipher prefix.
    this.innerDeserializer = getInnerDeserializer(encryptionConfigurationPrefix);
    this.innerDeserializer.configure(conf, isKey);
    this.decoder = getDecoder(cipherConfigurationPrefix, isKey);
    this.decoder.configure(conf);
  }

  @Override
  public T deserialize(String topic, Headers headers, byte[] data) {
    // Decoding runs first and the inner deserializer receives its output; the context keeps the
    // undecoded bytes, e.g. decode(data, ctx) yields clear bytes that then become T.
    return innerDeserializer.deserialize(topic, headers, decoder.decode(data, new EncodingExecutionContext(topic, headers, data, encryption, tokenization)));
  }

  /**
   * Convenience overload with no headers, so the context and inner deserializer see null headers.
   */
  public T deserialize(String topic, byte[] data) {
    return deserialize(topic, null, data);
  }

  @Override
  public void close() {
    this.innerDeserializer.close();
  }

  protected abstract Deserializer<T> getInnerDeserializer(String configurationPrefix);

  /**
   * Default decoder; subclasses may override it to supply another Decoder for the same prefix and
   * role.
   */
  protected Decoder<byte[], byte[]> getDecoder(String configurationPrefix, boolean isKey) {
    return new PayloadDecoder(configurationPrefix, isKey);
  }
}
