/*
 * Runs the encrypt and decrypt interceptors on records built in memory, as a producer and a
 * consumer would, with no broker. send() passes a record through EncryptInterceptor.onSend. The
 * decrypt test wraps the results as ConsumerRecords for a single DecryptInterceptor.onConsume
 * call. Both maps use the unprefixed key settings and the same schema.registry.url value, which
 * the Avro value built at construction also uses. The tests check the
 * encryption/<side>.serialization.type headers written on send, the absence of clear text, and the
 * bytes given back on consume.
 */
package io.confluent.ksql.secured;

import static io.confluent.kafka.secured.TestSettings.contains;
import static io.confluent.kafka.secured.TestSettings.newKey;
import static io.confluent.kafka.secured.TestSettings.props;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.confluent.kafka.secured.serializers.common.SecuredByteArrayDeserializer;
import io.confluent.kafka.secured.serializers.common.SecuredStringSerializer;
import io.confluent.kafka.secured.serializers.json.SecuredKafkaJsonSerializer;
import io.confluent.kafka.serializers.KafkaAvroSerializer;
import io.confluent.kafka.serializers.KafkaJsonSerializer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.header.internals.RecordHeaders;
import org.apache.kafka.common.record.TimestampType;
import org.apache.kafka.common.serialization.Serializer;
import org.junit.jupiter.api.Test;

/**
 * KSQL interceptors, run as a producer and a consumer run them.
 */
class InterceptorsTest {
  private static final String TOPIC = "ksql-orders";
  private static final byte[] KEY = "customer-7".getBytes(StandardCharsets.UTF_8);
  private static final byte[] PLAIN = "card 4111-1111-1111-1111".getBytes(StandardCharsets.UTF_8);

  private final String dataKey = newKey();
  private final String signKey = newKey();
  private final Map<String, Object> producer = props("schema.registry.url", "mem://ksql",
      "cipher.data.key", dataKey, "cipher.sign.key", signKey,
      "encryption.key", "data", "signing.key", "sign");
  private final Map<String, Object> consumer = props("schema.registry.url", "mem://ksql",
      "cipher.data.key", dataKey, "cipher.sign.key", signKey,
      "decryption.key", "data", "verify.key", "sign");
  /**
   * Built once per test instance with KafkaAvroSerializer and the producer map; its schema marks
   * the name field, not the city field, for encryption with key "data".
   */
  private final byte[] avro = avroValue();

  @Test
  void encryptInterceptorSecuresKeysAndValuesAndMarksTheirTypes() {
    // Each send configures a new interceptor, so no two records share interceptor state.
    ProducerRecord<byte[], byte[]> avroRecord = send(avro);
    ProducerRecord<byte[], byte[]> plainRecord = send(PLAIN);

    // The key is typed KAFKA_BYTEARRAY; a value is typed AVRO when it holds Avro-serialized bytes
    // and KAFKA_BYTEARRAY when it holds plain bytes.
    assertEquals("KAFKA_BYTEARRAY", type(avroRecord.headers(), "key"));
    assertEquals("AVRO", type(avroRecord.headers(), "value"));
    assertEquals("KAFKA_BYTEARRAY", type(plainRecord.headers(), "value"));
    assertFalse(contains(avroRecord.key(), "customer-7"));
    assertFalse(contains(plainRecord.value(), "4111"));
    assertFalse(contains(avroRecord.value(), "Ann Smith"));

    // Removing only the whole-payload layer exposes an inner layer: the bytes start with the Avro
    // magic byte 0, the name stays hidden and the city is readable.
    SecuredByteArrayDeserializer payload = new SecuredByteArrayDeserializer();
    payload.configure(consumer, false);
    byte[] fieldEncrypted = payload.deserialize(TOPIC, avroRecord.headers(), avroRecord.value());
    assertEquals(0, fieldEncrypted[0], "Avro wire format inside the payload");
    assertFalse(contains(fieldEncrypted, "Ann Smith"), "field-level encryption");
    assertTrue(contains(fieldEncrypted, "Springfield"));
  }

  @Test
  void decryptInterceptorHandsOnTheClearBytes() {
    Map<String, Object> json = Map.of("card", "4111-1111-1111-1111");
    // Four records: two come from the interceptor alone, and two take their value from a secured
    // string or JSON serializer on top of a key and headers made by the interceptor.
    List<ProducerRecord<byte[], byte[]>> sent = List.of(send(avro), send(PLAIN),
        produce(new SecuredStringSerializer(), "card 4111-1111-1111-1111"),
        produce(new SecuredKafkaJsonSerializer<>(), json));
    // Expected clear values in send order: the original Avro bytes, PLAIN twice (the string case
    // as its UTF-8 bytes) and the bytes the plain KafkaJsonSerializer gives for the map.
    List<byte[]> clear = List.of(avro, PLAIN, PLAIN, new KafkaJsonSerializer<>().serialize(TOPIC, json));
    DecryptInterceptor<byte[], byte[]> interceptor = new DecryptInterceptor<>();
    interceptor.configure(consumer);

    List<ConsumerRecord<byte[], byte[]>> records = new ArrayList<>();
    // Reading records.size() before each add gives offsets 0 to 3 in send order.
    sent.forEach(record -> records.add(consumerRecord(record, records.size())));
    List<ConsumerRecord<byte[], byte[]>> consumed = interceptor.onConsume(
        new ConsumerRecords<>(Map.of(new TopicPartition(TOPIC, 0), records)))
        .records(new TopicPartition(TOPIC, 0));

    for (int i = 0; i < sent.size(); i++) {
      assertArrayEquals(KEY, consumed.get(i).key());
      // The value's type header is the failure message, so a failing case names its type.
      assertArrayEquals(clear.get(i), consumed.get(i).value(), type(sent.get(i).headers(), "value"));
    }
  }

  private ProducerRecord<byte[], byte[]> send(byte[] value) {
    EncryptInterceptor<byte[], byte[]> interceptor = new EncryptInterceptor<>();
    interceptor.configure(producer);
    return interceptor.onSend(new ProducerRecord<>(TOPIC, KEY, value));
  }

  private <T> ProducerRecord<byte[], byte[]> produce(Serializer<T> serializer, T value) {
    serializer.configure(producer, false);
    // Sends a null value only to get the interceptor's encrypted key and headers, into which the
    // serializer then writes its own value entries.
    ProducerRecord<byte[], byte[]> record = send(null);
    return new ProducerRecord<>(TOPIC, null, record.key(),
        serializer.serialize(TOPIC, record.headers(), value), record.headers());
  }

  private static ConsumerRecord<byte[], byte[]> consumerRecord(ProducerRecord<byte[], byte[]> sent,
      long offset) {
    // Serialized sizes come from the array lengths, with timestamp 0 and no leader epoch.
    return new ConsumerRecord<>(TOPIC, 0, offset, 0L, TimestampType.CREATE_TIME, sent.key().length,
        sent.value().length, sent.key(), sent.value(), sent.headers(), Optional.empty());
  }

  private byte[] avroValue() {
    // The encrypt attribute is an extra schema property naming the key for the name field.
    Schema schema = new Schema.Parser().parse("""
        {"type": "record", "name": "Buyer", "fields": [
          {"name": "name", "type": "string", "encrypt": {"key": "data"}},
          {"name": "city", "type": "string"}]}""");
    GenericRecord buyer = new GenericData.Record(schema);
    buyer.put("name", "Ann Smith");
    buyer.put("city", "Springfield");
    KafkaAvroSerializer serializer = new KafkaAvroSerializer();
    serializer.configure(producer, false);
    return serializer.serialize(TOPIC, buyer);
  }

  private static String type(Headers headers, String side) {
    return new String(headers.lastHeader("encryption/" + side + ".serialization.type").value(),
        StandardCharsets.UTF_8);
  }
}
