/*
 * Checks that each secured serde, configured the way Kafka Streams configures a default value
 * serde, hides a card number in the serialized bytes and restores it on the way back. The appProps
 * map defines one key named data and names it for both directions only under the
 * default.value.serde. prefix. roundTrip configures a serde as a value serde, serializes, checks
 * that the clear number is absent, then deserializes the bytes with the same headers.
 */
package io.confluent.kafka.secured.serializers;

import static io.confluent.kafka.secured.TestSettings.contains;
import static io.confluent.kafka.secured.TestSettings.newKey;
import static io.confluent.kafka.secured.TestSettings.props;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import io.confluent.kafka.secured.serializers.avro.SecuredAvroSerde;
import io.confluent.kafka.secured.serializers.common.SecuredByteArraySerde;
import io.confluent.kafka.secured.serializers.common.SecuredByteBufferSerde;
import io.confluent.kafka.secured.serializers.common.SecuredStringSerde;
import io.confluent.kafka.secured.serializers.json.SecuredKafkaJsonSerde;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.header.internals.RecordHeaders;
import org.apache.kafka.common.serialization.Serde;
import org.junit.jupiter.api.Test;

/**
 * Serdes configured as Kafka Streams configures a default value serde.
 */
class SecuredSerdesTest {
  private static final String SECRET = "4111-1111-1111-1111";

  /**
   * cipher.data.key holds the key material, and the two default.value.serde.* settings refer to it
   * by its name, data.
   */
  private final Map<String, Object> appProps = props(
      "cipher.data.key", newKey(),
      "default.value.serde.encryption.key", "data",
      "default.value.serde.decryption.key", "data",
      "schema.registry.url", "mem://serdes");

  @Test
  void defaultValueSerdesRoundTripEncryptedValues() {
    GenericRecord card = new GenericData.Record(new Schema.Parser().parse(
        "{\"type\":\"record\",\"name\":\"Card\",\"fields\":[{\"name\":\"number\",\"type\":\"string\"}]}"));
    card.put("number", SECRET);

    roundTrip(new SecuredByteArraySerde(), SECRET.getBytes(StandardCharsets.UTF_8));
    roundTrip(new SecuredByteBufferSerde(), ByteBuffer.wrap(SECRET.getBytes(StandardCharsets.UTF_8)));
    // The card number is the only secret in every value, so one absence check in roundTrip covers
    // all five serdes.
    roundTrip(new SecuredStringSerde(), SECRET);
    roundTrip(new SecuredKafkaJsonSerde<>(), Map.of("number", SECRET));
    roundTrip(new SecuredAvroSerde(), card);
  }

  private <T> void roundTrip(Serde<T> serde, T value) {
    serde.configure(appProps, false);
    // One headers object serves both calls, so anything the serializer writes to it is seen by the
    // deserializer.
    Headers headers = new RecordHeaders();
    byte[] bytes = serde.serializer().serialize("cards", headers, value);

    // contains reads both the bytes and the secret's UTF-8 bytes as ISO-8859-1 text, one character
    // per byte, so any clear copy of the number fails the check.
    assertFalse(contains(bytes, SECRET), serde.getClass().getSimpleName());
    T result = serde.deserializer().deserialize("cards", headers, bytes);
    // Byte arrays become UTF-8 text before comparing, because assertEquals on two arrays passed as
    // Objects compares identity, not content.
    assertEquals(value instanceof byte[] ? new String((byte[]) value, StandardCharsets.UTF_8) : value,
        result instanceof byte[] ? new String((byte[]) result, StandardCharsets.UTF_8) : result);
  }
}
