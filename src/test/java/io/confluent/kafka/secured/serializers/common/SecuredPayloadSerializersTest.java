/*
 * Checks whole-payload protection from end to end. Each test edits the producer and consumer
 * setting maps, configures a secured serializer with the producer map and serializes into a
 * RecordHeaders instance. It then configures the matching deserializer with the consumer map and
 * reads the bytes back using those same headers. The headers carry what the serializer wrote, and
 * deserializing with empty headers fails verification. Settings name keys, such as "data" or
 * "sign", and keys() defines them for both maps as cipher.data.key and cipher.sign.key. After a
 * map changes, tests configure a new instance through serializer() or deserializer() so the change
 * is read.
 */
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
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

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
  /**
   * Contains the digits "4111" that roundTrip looks for in the encrypted bytes; it is 39 ASCII
   * characters, so one UTF-8 byte per character.
   */
  private static final String CLEAR = "card 4111-1111-1111-1111 paid 42.00 EUR";

  /**
   * JUnit's default lifecycle creates one instance per test method, so each test gets its own new
   * keys and its own mutable maps, and edits in one test cannot reach another.
   */
  private final String dataKey = newKey();
  private final String signKey = newKey();
  /**
   * Both maps start with value encryption under the key named "data"; tests add, replace or remove
   * settings before configuring.
   */
  private final Map<String, Object> producer = keys("value.serializer.encryption.key", "data");
  private final Map<String, Object> consumer = keys("value.deserializer.decryption.key", "data");

  @Test
  void byteArrayKeyAndValueAreSignedCompressedAndEncrypted() {
    // The key side gets signing and encryption, and the value side adds signing and compression to
    // the base encryption; the consumer mirrors each one with verify, decryption and decompression
    // settings.
    producer.putAll(props("key.serializer.signing.key", "sign", "key.serializer.encryption.key", "data",
        "value.serializer.signing.key", "sign", "value.serializer.compression", true));
    consumer.putAll(props("key.deserializer.verify.key", "sign", "key.deserializer.decryption.key", "data",
        "value.deserializer.verify.key", "sign", "value.deserializer.decompression", true));
    byte[] key = "customer-7".getBytes(StandardCharsets.UTF_8);
    // Twenty repeats make 780 bytes, which gives the compressor enough repetition that the
    // encrypted result still comes out shorter than the input.
    byte[] value = CLEAR.repeat(20).getBytes(StandardCharsets.UTF_8);
    // One headers instance serves both key and value, since each side writes its own key.* or
    // value.* entries and the deserializers read them back from it.
    Headers headers = new RecordHeaders();

    // The isKey flag makes the same producer map apply its key.serializer.* settings here and its
    // value.serializer.* settings on the next line.
    byte[] keyBytes = serializer(new SecuredByteArraySerializer(), true).serialize(TOPIC, headers, key);
    byte[] valueBytes = serializer(new SecuredByteArraySerializer(), false).serialize(TOPIC, headers, value);

    assertFalse(contains(keyBytes, "customer-7"));
    assertTrue(valueBytes.length < value.length, "compressed before encryption");
    // header() adds the "encryption/" prefix, so this reads the encryption/key.serialization.type
    // entry.
    assertEquals("KAFKA_BYTEARRAY", header(headers, "key.serialization.type"));
    assertEquals("KAFKA_BYTEARRAY", header(headers, "value.serialization.type"));
    assertArrayEquals(key, deserializer(new SecuredByteArrayDeserializer(), true)
        .deserialize(TOPIC, headers, keyBytes));
    assertArrayEquals(value, deserializer(new SecuredByteArrayDeserializer(), false)
        .deserialize(TOPIC, headers, valueBytes));
  }

  @Test
  void byteBufferValueIsEncrypted() {
    // ByteBuffer.equals compares the remaining bytes, so the round trip passes when the returned
    // buffer holds the same content from its position on.
    ByteBuffer value = ByteBuffer.wrap(CLEAR.getBytes(StandardCharsets.UTF_8));
    assertEquals(value, roundTrip(new SecuredByteBufferSerializer(),
        new SecuredByteBufferDeserializer(), value));
  }

  @Test
  void stringValueTravelsAsBase64OfTheEncryptedPayload() {
    Headers headers = new RecordHeaders();
    // The string serializer returns Base64 text of the encrypted payload, hence the decode before
    // searching for the clear text.
    byte[] bytes = serializer(new SecuredStringSerializer(), false).serialize(TOPIC, headers, CLEAR);

    byte[] encrypted = Base64.getDecoder().decode(bytes);
    assertFalse(contains(encrypted, CLEAR));
    // A second serialization of the same text, with new headers, must give different text, which
    // the message attributes to a fresh IV.
    assertNotEquals(new String(bytes, StandardCharsets.UTF_8), new String(serializer(
        new SecuredStringSerializer(), false).serialize(TOPIC, new RecordHeaders(), CLEAR),
        StandardCharsets.UTF_8), "a fresh IV each time");
    assertEquals(CLEAR, deserializer(new SecuredStringDeserializer(), false)
        .deserialize(TOPIC, headers, bytes));
  }

  @Test
  void unprefixedKeyNamesServeProducerAndConsumer() {
    // With the value.serializer- and value.deserializer-prefixed settings removed, the bare
    // encryption.key, signing.key, decryption.key and verify.key names must be enough for a value
    // serializer and deserializer.
    producer.remove("value.serializer.encryption.key");
    producer.putAll(props("encryption.key", "data", "signing.key", "sign"));
    consumer.remove("value.deserializer.decryption.key");
    consumer.putAll(props("decryption.key", "data", "verify.key", "sign"));
    Headers headers = new RecordHeaders();
    byte[] bytes = serializer(new SecuredStringSerializer(), false).serialize(TOPIC, headers, CLEAR);

    assertFalse(contains(Base64.getDecoder().decode(bytes), CLEAR));
    assertEquals(CLEAR, deserializer(new SecuredStringDeserializer(), false)
        .deserialize(TOPIC, headers, bytes));
  }

  @Test
  void jsonValueIsEncrypted() {
    // Map and List equality compare contents, so the assertion holds only if the JSON round trip
    // restores both strings and the integers 42 and 7.
    Map<String, Object> value = Map.of("card", "4111-1111-1111-1111", "amounts", List.of(42, 7));
    assertEquals(value, roundTrip(new SecuredKafkaJsonSerializer<Map<String, Object>>(),
        new SecuredKafkaJsonDeserializer<Map<String, Object>>(), value));
  }

  @ParameterizedTest
  @ValueSource(strings = {"LZ4", "GZIP", "SNAPPY", "ZSTD"})
  void eachCodecCompressesAndRestores(String codec) {
    // Sets an explicit codec and a ratio of "9"; the test only checks the size that results, not
    // what the ratio does.
    producer.putAll(props("value.serializer.compression.type", codec,
        "value.serializer.compression.ratio", "9"));
    consumer.put("value.deserializer.decompression.type", codec);
    String value = CLEAR.repeat(50);
    Headers headers = new RecordHeaders();

    byte[] bytes = serializer(new SecuredByteArraySerializer(), false)
        .serialize(TOPIC, headers, value.getBytes(StandardCharsets.UTF_8));

    // 50 repeats make 1950 bytes, so each codec must bring the encrypted output under 487 bytes.
    assertTrue(bytes.length < value.length() / 4, codec + " gave " + bytes.length + " bytes");
    assertEquals(value, new String(deserializer(new SecuredByteArrayDeserializer(), false)
        .deserialize(TOPIC, headers, bytes), StandardCharsets.UTF_8));
    // Picks a codec other than the one written: ZSTD when GZIP was used, GZIP otherwise.
    consumer.put("value.deserializer.decompression.type", codec.equals("GZIP") ? "ZSTD" : "GZIP");
    Deserializer<byte[]> otherCodec = deserializer(new SecuredByteArrayDeserializer(), false);
    // readOrError turns a thrown RuntimeException into a value, so the assertion accepts either a
    // failure or garbled text, only not the original.
    assertNotEquals(value, readOrError(() -> new String(otherCodec.deserialize(TOPIC, headers, bytes),
        StandardCharsets.UTF_8)), "read with another codec");
  }

  @Test
  void payloadWithoutCompressionPassesThroughDecompression() {
    // Decompression is switched on although the producer never compressed, and the bytes must
    // still come back unchanged.
    consumer.put("value.deserializer.decompression", true);
    byte[] value = CLEAR.getBytes(StandardCharsets.UTF_8);
    Headers headers = new RecordHeaders();
    byte[] bytes = serializer(new SecuredByteArraySerializer(), false).serialize(TOPIC, headers, value);

    assertArrayEquals(value, deserializer(new SecuredByteArrayDeserializer(), false)
        .deserialize(TOPIC, headers, bytes));
  }

  @Test
  void consumerHoldingOnlyTheWrappingKeyDecryptsEnvelope() {
    String wrappingKey = newKey();
    // cipher.wrap.key defines a key named "wrap"; the producer still encrypts with "data" and also
    // names "wrap" as its wrapping key.
    producer.putAll(props("cipher.wrap.key", wrappingKey, "value.serializer.wrapping.key", "wrap"));
    Headers headers = new RecordHeaders();
    byte[] bytes = serializer(new SecuredStringSerializer(), false).serialize(TOPIC, headers, CLEAR);

    // Clearing drops cipher.data.key and cipher.sign.key, so the only copy of the data key the
    // consumer can reach is the wrapped one in the headers.
    consumer.clear();
    consumer.putAll(props("cipher.wrap.key", wrappingKey,
        "value.deserializer.decryption.key", "data", "value.deserializer.wrapping.key", "wrap"));

    assertFalse(contains(Base64.getDecoder().decode(bytes), CLEAR));
    // newKey gives Base64 text, and the header encryption/AES/wrap/data must not hold its decoded
    // bytes as they are.
    assertFalse(Arrays.equals(Base64.getDecoder().decode(dataKey),
        headers.lastHeader("encryption/AES/wrap/data").value()), "the data key travels wrapped");
    assertEquals(CLEAR, deserializer(new SecuredStringDeserializer(), false)
        .deserialize(TOPIC, headers, bytes));
    // With a different wrapping key the call must still return rather than throw, but give text
    // other than CLEAR.
    consumer.put("cipher.wrap.key", newKey());
    assertNotEquals(CLEAR, deserializer(new SecuredStringDeserializer(), false)
        .deserialize(TOPIC, headers, bytes), "another wrapping key");
  }

  /**
   * An application's provider choosing the key at run time from its own settings.
   */
  public static class TopicKeyProvider extends AbstractRuntimeCipherConfigProvider {
    /**
     * Declares a single setting, key.name, which the runtime test supplies as topicKeys.key.name.
     */
    @Override
    protected ConfigDef getConfigDef() {
      return new ConfigDef().define("key.name", ConfigDef.Type.STRING, ConfigDef.Importance.HIGH,
          "Key used for the topic.");
    }

    @Override
    public String getProviderName(EncodingExecutionContext context) {
      return null;
    }

    /**
     * The cipher name is the configured key.name, so with key.name "runtime" the test supplies
     * that key as cipher.runtime.key.
     */
    @Override
    public String getCipherName(EncodingExecutionContext context) {
      return getConfig().getString("key.name");
    }

    /**
     * Every context gets the same AES/CBC/PKCS5Padding transformation.
     */
    @Override
    public CipherProperties getKeyProperties(EncodingExecutionContext context) {
      return new CipherProperties("transformation=AES/CBC/PKCS5Padding");
    }
  }

  @Test
  void runtimeCipherConfigProviderSuppliesTheKey() {
    // The provider's settings go under the alias topicKeys: its class and its key.name "runtime".
    // The key itself is defined as cipher.runtime.key, and both maps receive the same entries.
    Map<String, Object> provider = props("cipher.runtime.key", newKey(),
        "topicKeys.provider.class", TopicKeyProvider.class.getName(), "topicKeys.key.name", "runtime");
    producer.putAll(provider);
    producer.put("value.serializer.encryption.config.provider.class", "topicKeys");
    consumer.putAll(provider);
    consumer.put("value.deserializer.decryption.config.provider", "topicKeys");
    // Removing cipher.data.key leaves the consumer's decryption.key "data" without a definition,
    // so a successful read shows that the key came through the provider.
    consumer.remove("cipher.data.key");
    byte[] value = CLEAR.getBytes(StandardCharsets.UTF_8);
    Headers headers = new RecordHeaders();
    byte[] bytes = serializer(new SecuredByteArraySerializer(), false).serialize(TOPIC, headers, value);

    assertFalse(contains(bytes, CLEAR));
    assertArrayEquals(value, deserializer(new SecuredByteArrayDeserializer(), false)
        .deserialize(TOPIC, headers, bytes));
    // Redefining cipher.runtime.key with a new key under the same name must give other bytes, and
    // the call must not throw.
    consumer.put("cipher.runtime.key", newKey());
    assertNotEquals(CLEAR, new String(deserializer(new SecuredByteArrayDeserializer(), false)
        .deserialize(TOPIC, headers, bytes), StandardCharsets.UTF_8), "another key of that name");
  }

  @Test
  void providerKeysOverrideTheSharedDefinitions() {
    String vaultKey = newKey();
    // vault.cipher.data.key defines a "data" key for the provider named vault, which the producer
    // selects, while the plain cipher.data.key still holds the shared key.
    producer.putAll(props("vault.cipher.data.key", vaultKey,
        "value.serializer.encryption.provider.name", "vault"));
    byte[] value = CLEAR.getBytes(StandardCharsets.UTF_8);
    Headers headers = new RecordHeaders();
    byte[] bytes = serializer(new SecuredByteArraySerializer(), false).serialize(TOPIC, headers, value);

    // A consumer without the provider name uses the shared key, and it must return text other than
    // CLEAR rather than throw.
    assertNotEquals(CLEAR, new String(deserializer(new SecuredByteArrayDeserializer(), false)
        .deserialize(TOPIC, headers, bytes), StandardCharsets.UTF_8), "shared key");
    consumer.putAll(props("vault.cipher.data.key", vaultKey,
        "value.deserializer.decryption.provider.name", "vault"));
    assertArrayEquals(value, deserializer(new SecuredByteArrayDeserializer(), false)
        .deserialize(TOPIC, headers, bytes));
  }

  @Test
  void tamperedPayloadFailsVerification() {
    // Signing only: with encryption removed the payload stays clear, so the flipped bit tests the
    // signature alone.
    producer.put("value.serializer.signing.key", "sign");
    producer.remove("value.serializer.encryption.key");
    consumer.put("value.deserializer.verify.key", "sign");
    consumer.remove("value.deserializer.decryption.key");
    Headers headers = new RecordHeaders();
    byte[] bytes = serializer(new SecuredByteArraySerializer(), false)
        .serialize(TOPIC, headers, CLEAR.getBytes(StandardCharsets.UTF_8));
    // Flips the lowest bit of the fourth byte.
    bytes[3] ^= 1;
    Deserializer<byte[]> deserializer = deserializer(new SecuredByteArrayDeserializer(), false);

    assertThrows(VerifyException.class, () -> deserializer.deserialize(TOPIC, headers, bytes));
    // Fresh headers carry no signature, and reading with them must also fail with VerifyException.
    assertThrows(VerifyException.class,
        () -> deserializer.deserialize(TOPIC, new RecordHeaders(), bytes), "no signature");
  }

  @Test
  void undefinedKeyIsRefused() {
    // No cipher entry defines a key named "missing"; configuring on the next line still succeeds,
    // and only serialize throws.
    producer.put("value.serializer.encryption.key", "missing");
    Serializer<byte[]> serializer = serializer(new SecuredByteArraySerializer(), false);

    assertThrows(KeyNotFoundException.class,
        () -> serializer.serialize(TOPIC, new RecordHeaders(), new byte[] {1}));
  }

  /**
   * Used by the ByteBuffer and JSON tests: it serializes with the producer map, checks that "4111"
   * is absent, then deserializes with the same headers and returns the result.
   */
  private <T> T roundTrip(Serializer<T> serializer, Deserializer<T> deserializer, T value) {
    Headers headers = new RecordHeaders();
    byte[] bytes = serializer(serializer, false).serialize(TOPIC, headers, value);
    assertFalse(contains(bytes, "4111"), "encrypted in between");
    return deserializer(deserializer, false).deserialize(TOPIC, headers, bytes);
  }

  /**
   * Configures with the producer map as it stands at this call and returns the same instance, so a
   * later edit to the map needs a new call.
   */
  private <T> Serializer<T> serializer(Serializer<T> serializer, boolean isKey) {
    serializer.configure(producer, isKey);
    return serializer;
  }

  private <T> Deserializer<T> deserializer(Deserializer<T> deserializer, boolean isKey) {
    deserializer.configure(consumer, isKey);
    return deserializer;
  }

  /**
   * Adds the data and sign key definitions to the given settings, so "data" and "sign" refer to
   * the same keys in both maps.
   */
  private Map<String, Object> keys(Object... settings) {
    Map<String, Object> result = props(settings);
    result.putAll(props("cipher.data.key", dataKey, "cipher.sign.key", signKey));
    return result;
  }

  /**
   * Lets a read that may throw be compared like a value, because the exception object is returned
   * and can never equal a String.
   */
  private static Object readOrError(Supplier<Object> read) {
    try {
      return read.get();
    } catch (RuntimeException e) {
      return e;
    }
  }

  /**
   * Reads the last encryption/<name> header as UTF-8; a missing header causes a
   * NullPointerException.
   */
  private static String header(Headers headers, String name) {
    return new String(headers.lastHeader("encryption/" + name).value(), StandardCharsets.UTF_8);
  }
}
