package io.confluent.replicator.secured.encrypt;

import io.confluent.crypto.encoding.Encoder;
import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.PayloadEncoder;
import io.confluent.crypto.encoding.upgrade.UpgradeFactory;
import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.encryption.EncryptionBuilder;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.common.tokenization.TokenizationBuilder;
import io.confluent.kafka.secured.serializers.SerializationTypes;

import java.util.Map;
import java.util.Objects;

import org.apache.kafka.common.header.Headers;
import org.apache.kafka.connect.data.Schema;
import org.apache.kafka.connect.data.SchemaAndValue;
import org.apache.kafka.connect.storage.Converter;

/**
 * Secured abstract converter.
 */
public abstract class SecuredConverter implements Converter {
  /**
   * Subclasses and nested encoders read the prefix through getConfigurationPrefix, so an override
   * there takes effect everywhere.
   */
  public static final String CONFIGURATION_PREFIX = "";
  private Converter innerConverter;
  private Encoder<byte[], byte[]> encoder;
  private Encryption encryption;
  private Tokenization tokenization;

  /**
   * Constructor.
   */
  public SecuredConverter() {
  }

  /**
   * @return Configuration prefix.
   */
  public String getConfigurationPrefix() {
    return CONFIGURATION_PREFIX;
  }

  /**
   * @param map     - configuration.
   * @param isKey   - specifies if the converted object is key or value.
   */
  @Override
  public void configure(final Map<String, ?> map, final boolean isKey) {
    // Every later step reads the upgraded map conf, never the raw map.
    final Map<String, ?> conf =
            UpgradeFactory
                    .getUpgrade()
                    .doUpgrade(map);

    this.encryption =
            EncryptionBuilder
                    .newBuilder()
                    .withProperties(conf)
                    .withPrefix(getConfigurationPrefix())
                    .build();

    // Tokenization is built after encryption because it takes the encryption instance.
    this.tokenization =
            TokenizationBuilder
                    .newBuilder()
                    .withEncryption(this.encryption)
                    .withProperties(conf)
                    .withPrefix(this.getConfigurationPrefix())
                    .build();

    // Each configure call creates a new inner converter and encoder. Subclass getEncoder
    // implementations read the prefix and serialization type while building.
    this.innerConverter = this.getInnerConverter();

    this.innerConverter.configure(conf, isKey);

    this.encoder = this.getEncoder(isKey);

    // Nested encoders receive the same upgraded map as the inner converter.
    this.encoder.configure(conf);
  }

  /**
   * @param topic   - topic name.
   * @param headers - Kafka headers.
   * @param schema  - connect schema.
   * @param value   - value to be converted.
   * @return Secured byte array.
   */
  @Override
  public byte[] fromConnectData(
          final String topic,
          final Headers headers,
          final Schema schema,
          final Object value) {
    // Fails fast with NullPointerException when configure has not run.
    Objects.requireNonNull(this.innerConverter);
    Objects.requireNonNull(this.encoder);

    // A byte[] value skips the inner converter and is encoded as it is. Any other value, including
    // null, is serialized by the inner converter first.
    final byte[] data = value instanceof byte[]
            ? (byte[]) value
            : this.innerConverter.fromConnectData(topic, headers, schema, value);

    return this.encoder.encode(
            data,
            new EncodingExecutionContext(
                    topic, headers, value, this.encryption, this.tokenization));
  }

  /**
   * @param topic  - topic name.
   * @param schema - connect schema.
   * @param value  - value to be converted.
   * @return Secured byte array.
   */
  @Override
  public byte[] fromConnectData(
          final String topic,
          final Schema schema,
          final Object value) {
    // Without headers, this delegates with null headers to the overload that takes them.
    return this.fromConnectData(
            topic,
            null,
            schema,
            value);
  }

  /**
   * @param topic - topic name.
   * @param value - byte array to be converted.
   * @return always throws IllegalStateException.
   * @throws IllegalStateException - Converter used only for encryption.
   */
  @Override
  public SchemaAndValue toConnectData(
          final String topic,
          final byte[] value) {
    // Decoding is not supported, so this always ends in the IllegalStateException below.
    return this.toConnectData(topic, null, value);
  }

  /**
   * @param topic   - topic name.
   * @param headers - Kafka headers.
   * @param value   - byte array to be converted.
   * @return always throws IllegalStateException.
   * @throws IllegalStateException - Converter used only for encryption.
   */
  @Override
  public SchemaAndValue toConnectData(
          final String topic,
          final Headers headers,
          final byte[] value) {
    throw new IllegalStateException("Converter used only for encryption.");
  }

  /**
   * @return Returns instance of inner converter.
   */
  protected abstract Converter getInnerConverter();

  /**
   * @return Returns serialization type.
   */
  protected abstract SerializationTypes getSerializationTypes();

  /**
   * @param isKey - specifies if converter is used for key or value.
   * @return Encoder instance.
   */
  protected Encoder<byte[], byte[]> getEncoder(boolean isKey) {
    // This is the default encoder. The Avro and string subclasses wrap it in a composite.
    return new PayloadEncoder(
            this.getConfigurationPrefix(),
            isKey,
            this.getSerializationTypes());
  }
}
