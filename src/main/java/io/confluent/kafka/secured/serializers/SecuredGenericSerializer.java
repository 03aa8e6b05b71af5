/*
 * Kafka serializer base that serializes an object with a subclass-provided inner serializer and
 * then encodes the resulting bytes with a PayloadEncoder tagged with the subclass's
 * SerializationTypes. configure must run before serialize: it upgrades the configuration, records
 * whether this is the key side, builds Encryption and Tokenization unless injected through the
 * setters, and configures the inner serializer and the encoder. serialize clears the encryption
 * headers for its side before writing, so the encoder starts from a known header state.
 */
package io.confluent.kafka.secured.serializers;

import io.confluent.crypto.encoding.Encoder;
import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.PayloadEncoder;
import io.confluent.crypto.encoding.upgrade.UpgradeFactory;
import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.encryption.EncryptionBuilder;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.common.tokenization.TokenizationBuilder;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

import java.util.Map;

import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.Serializer;

/**
 * Secured generic serializer.
 */
public abstract class SecuredGenericSerializer<S> implements Serializer<S> {
  private Encryption encryption;
  private Tokenization tokenization;
  private Serializer<S> innerSerializer;
  private Encoder<byte[], byte[]> encoder;
  /**
   * Stored by configure and read in serialize to choose the key or value headers to clear.
   */
  private boolean isKey;

  /**
   * Setters return this for chaining and matter only before configure, which fills each object
   * only while it is null.
   */
  public SecuredGenericSerializer<S> setEncryption(Encryption encryption) {
    this.encryption = encryption;
    return this;
  }

  public SecuredGenericSerializer<S> setTokenization(Tokenization tokenization) {
    this.tokenization = tokenization;
    return this;
  }

  public Encryption getEncryption() {
    return this.encryption;
  }

  public Tokenization getTokenization() {
    return this.tokenization;
  }

  /**
   * Subclasses report their payload format here; getEncoder passes it to PayloadEncoder.
   */
  public abstract SerializationTypes getSerializationType();

  @Override
  public void configure(Map<String, ?> configs, boolean isKey) {
    // The cipher prefix follows the role: "key.serializer" for keys, "value.serializer" for
    // values.
    configure(configs, isKey, isKey ? "key.serializer" : "value.serializer");
  }

  /**
   * Initializes serializer.
   *
   * @param configs                   serializer configuration
   * @param isKey                     whether the serializer is used for keys
   * @param cipherConfigurationPrefix cipher configuration prefix
   */
  public void configure(Map<String, ?> configs, boolean isKey, String cipherConfigurationPrefix) {
    // The encryption prefix is null here, and it is passed to the builders and getInnerSerializer.
    configure(configs, isKey, cipherConfigurationPrefix, null);
  }

  /**
   * Initializes serializer.
   *
   * @param configs                       serializer configuration
   * @param isKey                         whether the serializer is used for keys
   * @param cipherConfigurationPrefix     cipher configuration prefix
   * @param encryptionConfigurationPrefix encryption configuration prefix
   */
  public void configure(Map<String, ?> configs, boolean isKey, String cipherConfigurationPrefix, String encryptionConfigurationPrefix) {
    // The upgrade runs before anything reads the configuration, so builders, inner serializer and
    // encoder all see rewritten policy class values.
    Map<String, ?> conf = UpgradeFactory.getUpgrade().doUpgrade(configs);
    this.isKey = isKey;

    if (this.encryption == null) {
      this.encryption = EncryptionBuilder.newBuilder().withProperties(conf).withPrefix(encryptionConfigurationPrefix).build();
    }

    if (this.tokenization == null) {
      // Must follow the encryption step because tokenization is built around this.encryption.
      this.tokenization = TokenizationBuilder.newBuilder().withEncryption(this.encryption).withPrefix(encryptionConfigurationPrefix).withProperties(conf).build();
    }

    // The inner serializer is chosen by the encryption prefix, the encoder below by the cipher
    // prefix.
    this.innerSerializer = getInnerSerializer(encryptionConfigurationPrefix);
    this.innerSerializer.configure(conf, isKey);
    this.encoder = getEncoder(cipherConfigurationPrefix, isKey);
    this.encoder.configure(conf);
  }

  public byte[] serialize(String topic, S data) {
    // Overload without headers: header clearing and the context both receive null.
    return serialize(topic, null, data);
  }

  @Override
  public byte[] serialize(String topic, Headers headers, S data) {
    // Runs before the inner serializer so any headers it or the encoder add are not removed.
    HeadersUtils.clearEncryptionHeaders(headers, isKey);
    byte[] clearData = this.innerSerializer.serialize(topic, headers, data);
    // The context carries the original object, not clearData, while the encoder transforms
    // clearData.
    return this.encoder.encode(clearData, new EncodingExecutionContext(topic, headers, data, encryption, tokenization));
  }

  @Override
  public void close() {
    this.innerSerializer.close();
  }

  protected abstract Serializer<S> getInnerSerializer(String configurationPrefix);

  protected Encoder<byte[], byte[]> getEncoder(String configurationPrefix, boolean isKey) {
    // Default encoder; overriding lets a subclass supply another Encoder for the same prefix and
    // role.
    return new PayloadEncoder(configurationPrefix, isKey, getSerializationType());
  }
}
