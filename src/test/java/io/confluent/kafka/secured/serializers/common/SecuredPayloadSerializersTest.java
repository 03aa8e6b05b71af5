package io.confluent.kafka.secured.serializers.common;

import static io.confluent.kafka.secured.TestSettings.contains;
import static io.confluent.kafka.secured.TestSettings.newKey;
import static io.confluent.kafka.secured.TestSettings.props;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.kafka.secured.AbstractRuntimeCipherConfigProvider;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.common.exceptions.KeyNotFoundException;
import io.confluent.kafka.secured.common.exceptions.VerifyException;
import io.confluent.kafka.secured.serializers.json.SecuredKafkaJsonDeserializer;
import io.confluent.kafka.secured.serializers.json.SecuredKafkaJsonSerializer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.apache.kafka.common.config.ConfigDef;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.header.internals.RecordHeaders;
import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.Serializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Whole-payload jobs: secured serializers and deserializers configured as a Kafka client does.
 */
class SecuredPayloadSerializersTest {
  private static final String TOPIC = "payments";
  private static final String CLEAR = "card 4111-1111-1111-1111 paid 42.00 EUR";

  private final Map<String, Object> props = props(
      "cipher.data.key", newKey(),
      "cipher.sign.key", newKey(),
      "value.serializer.encryption.key", "data",
      "value.deserializer.decryption.key", "data");

  @Test
  void byteArrayKeyAndValueAreSignedCompressedAndEncrypted() {
    props.putAll(props(
        "key.serializer.signing.key", "sign", "key.serializer.encryption.key", "data",
        "key.deserializer.verify.key", "sign", "key.deserializer.decryption.key", "data",
        "value.serializer.signing.key", "sign", "value.serializer.compression", true,
        "value.deserializer.verify.key", "sign", "value.deserializer.decompression", true));
    byte[] key = "customer-7".getBytes(StandardCharsets.UTF_8);
    byte[] value = CLEAR.repeat(20).getBytes(StandardCharsets.UTF_8);
    Headers headers = new RecordHeaders();

    byte[] keyBytes = serializer(new SecuredByteArraySerializer(), true).serialize(TOPIC, headers, key);
    byte[] valueBytes = serializer(new SecuredByteArraySerializer(), false).serialize(TOPIC, headers, value);

    assertFalse(contains(keyBytes, "customer-7"));
    assertTrue(valueBytes.length < value.length, "compressed before encryption");
    assertEquals("KAFKA_BYTEARRAY", header(headers, "key.serialization.type"));
    assertEquals("KAFKA_BYTEARRAY", header(headers, "value.serialization.type"));
    assertArrayEquals(key, deserializer(new SecuredByteArrayDeserializer(), true)
        .deserialize(TOPIC, headers, keyBytes));
    assertArrayEquals(value, deserializer(new SecuredByteArrayDeserializer(), false)
        .deserialize(TOPIC, headers, valueBytes));
  }

  @Test
  void byteBufferValueIsEncrypted() {
    ByteBuffer value = ByteBuffer.wrap(CLEAR.getBytes(StandardCharsets.UTF_8));
    assertEquals(value, roundTrip(new SecuredByteBufferSerializer(),
        new SecuredByteBufferDeserializer(), value));
  }

  @Test
  void stringValueTravelsAsBase64OfTheEncryptedPayload() {
    Headers headers = new RecordHeaders();
    byte[] bytes = serializer(new SecuredStringSerializer(), false).serialize(TOPIC, headers, CLEAR);

    byte[] encrypted = Base64.getDecoder().decode(bytes);
    assertFalse(contains(encrypted, CLEAR));
    assertEquals(CLEAR, deserializer(new SecuredStringDeserializer(), false)
        .deserialize(TOPIC, headers, bytes));
  }

  @Test
  void jsonValueIsEncrypted() {
    Map<String, Object> value = Map.of("card", "4111-1111-1111-1111", "amounts", List.of(42, 7));
    assertEquals(value, roundTrip(new SecuredKafkaJsonSerializer<Map<String, Object>>(),
        new SecuredKafkaJsonDeserializer<Map<String, Object>>(), value));
  }

  @ParameterizedTest
  @ValueSource(strings = {"LZ4", "GZIP", "SNAPPY", "ZSTD"})
  void eachCodecCompressesAndRestores(String codec) {
    props.putAll(props("value.serializer.compression.type", codec,
        "value.serializer.compression.ratio", "9",
        "value.deserializer.decompression.type", codec));
    String value = CLEAR.repeat(50);
    Headers headers = new RecordHeaders();

    byte[] bytes = serializer(new SecuredByteArraySerializer(), false)
        .serialize(TOPIC, headers, value.getBytes(StandardCharsets.UTF_8));

    assertTrue(bytes.length < value.length() / 4, codec + " gave " + bytes.length + " bytes");
    assertEquals(value, new String(deserializer(new SecuredByteArrayDeserializer(), false)
        .deserialize(TOPIC, headers, bytes), StandardCharsets.UTF_8));
  }

  @Test
  void payloadWithoutCompressionPassesThroughDecompression() {
    props.put("value.deserializer.decompression", true);
    byte[] value = CLEAR.getBytes(StandardCharsets.UTF_8);
    Headers headers = new RecordHeaders();
    byte[] bytes = serializer(new SecuredByteArraySerializer(), false).serialize(TOPIC, headers, value);

    assertArrayEquals(value, deserializer(new SecuredByteArrayDeserializer(), false)
        .deserialize(TOPIC, headers, bytes));
  }

  @Test
  void consumerHoldingOnlyTheWrappingKeyDecryptsEnvelope() {
    String wrappingKey = newKey();
    props.putAll(props("cipher.wrap.key", wrappingKey, "value.serializer.wrapping.key", "wrap"));
    Headers headers = new RecordHeaders();
    byte[] bytes = serializer(new SecuredStringSerializer(), false).serialize(TOPIC, headers, CLEAR);

    Map<String, Object> consumer = props("cipher.wrap.key", wrappingKey,
        "value.deserializer.decryption.key", "data", "value.deserializer.wrapping.key", "wrap");
    SecuredStringDeserializer deserializer = new SecuredStringDeserializer();
    deserializer.configure(consumer, false);

    assertTrue(headers.lastHeader("encryption/AES/wrap/data") != null);
    assertEquals(CLEAR, deserializer.deserialize(TOPIC, headers, bytes));
  }

  /**
   * An application's provider choosing the key at run time from its own settings.
   */
  public static class TopicKeyProvider extends AbstractRuntimeCipherConfigProvider {
    @Override
    protected ConfigDef getConfigDef() {
      return new ConfigDef().define("key.name", ConfigDef.Type.STRING, ConfigDef.Importance.HIGH,
          "Key used for the topic.");
    }

    @Override
    public String getProviderName(EncodingExecutionContext context) {
      return null;
    }

    @Override
    public String getCipherName(EncodingExecutionContext context) {
      return getConfig().getString("key.name");
    }

    @Override
    public CipherProperties getKeyProperties(EncodingExecutionContext context) {
      return new CipherProperties("transformation=AES/CBC/PKCS5Padding");
    }
  }

  @Test
  void runtimeCipherConfigProviderSuppliesTheKey() {
    props.putAll(props("cipher.runtime.key", newKey(),
        "value.serializer.encryption.config.provider.class", "topicKeys",
        "value.deserializer.decryption.config.provider", "topicKeys",
        "topicKeys.provider.class", TopicKeyProvider.class.getName(),
        "topicKeys.key.name", "runtime"));
    byte[] value = CLEAR.getBytes(StandardCharsets.UTF_8);
    Headers headers = new RecordHeaders();
    byte[] bytes = serializer(new SecuredByteArraySerializer(), false).serialize(TOPIC, headers, value);

    props.remove("cipher.data.key");
    assertArrayEquals(value, deserializer(new SecuredByteArrayDeserializer(), false)
        .deserialize(TOPIC, headers, bytes));
  }

  @Test
  void providerKeysOverrideTheSharedDefinitions() {
    props.putAll(props("vault.cipher.data.key", newKey(),
        "value.serializer.encryption.provider.name", "vault"));
    byte[] value = CLEAR.getBytes(StandardCharsets.UTF_8);
    Headers headers = new RecordHeaders();
    byte[] bytes = serializer(new SecuredByteArraySerializer(), false).serialize(TOPIC, headers, value);

    assertNotEquals(CLEAR, new String(deserializer(new SecuredByteArrayDeserializer(), false)
        .deserialize(TOPIC, headers, bytes), StandardCharsets.UTF_8), "shared key");
    props.put("value.deserializer.decryption.provider.name", "vault");
    assertArrayEquals(value, deserializer(new SecuredByteArrayDeserializer(), false)
        .deserialize(TOPIC, headers, bytes));
  }

  @Test
  void tamperedPayloadFailsVerification() {
    props.putAll(props("value.serializer.signing.key", "sign", "value.deserializer.verify.key", "sign"));
    props.remove("value.serializer.encryption.key");
    props.remove("value.deserializer.decryption.key");
    Headers headers = new RecordHeaders();
    byte[] bytes = serializer(new SecuredByteArraySerializer(), false)
        .serialize(TOPIC, headers, CLEAR.getBytes(StandardCharsets.UTF_8));
    bytes[3] ^= 1;
    Deserializer<byte[]> deserializer = deserializer(new SecuredByteArrayDeserializer(), false);

    assertThrows(VerifyException.class, () -> deserializer.deserialize(TOPIC, headers, bytes));
    assertThrows(VerifyException.class,
        () -> deserializer.deserialize(TOPIC, new RecordHeaders(), bytes), "no signature");
  }

  @Test
  void undefinedKeyIsRefused() {
    props.put("value.serializer.encryption.key", "missing");
    Serializer<byte[]> serializer = serializer(new SecuredByteArraySerializer(), false);

    assertThrows(KeyNotFoundException.class,
        () -> serializer.serialize(TOPIC, new RecordHeaders(), new byte[] {1}));
  }

  @Test
  void wrongKeyDoesNotGiveBackTheClearValue() {
    Headers headers = new RecordHeaders();
    byte[] value = CLEAR.getBytes(StandardCharsets.UTF_8);
    byte[] bytes = serializer(new SecuredByteArraySerializer(), false).serialize(TOPIC, headers, value);

    props.put("cipher.data.key", newKey());
    assertNotEquals(CLEAR, new String(deserializer(new SecuredByteArrayDeserializer(), false)
        .deserialize(TOPIC, headers, bytes), StandardCharsets.UTF_8));
  }

  private <T> T roundTrip(Serializer<T> serializer, Deserializer<T> deserializer, T value) {
    Headers headers = new RecordHeaders();
    byte[] bytes = serializer(serializer, false).serialize(TOPIC, headers, value);
    assertFalse(contains(bytes, "4111"), "encrypted in between");
    return deserializer(deserializer, false).deserialize(TOPIC, headers, bytes);
  }

  private <T> Serializer<T> serializer(Serializer<T> serializer, boolean isKey) {
    serializer.configure(props, isKey);
    return serializer;
  }

  private <T> Deserializer<T> deserializer(Deserializer<T> deserializer, boolean isKey) {
    deserializer.configure(props, isKey);
    return deserializer;
  }

  private static String header(Headers headers, String name) {
    return new String(headers.lastHeader("encryption/" + name).value(), StandardCharsets.UTF_8);
  }
}
