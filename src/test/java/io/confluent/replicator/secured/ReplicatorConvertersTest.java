/*
 * Checks the secured Connect converters for the ByteArray, String, Json and Avro types. Each is
 * loaded by class name from an encrypt or decrypt package and configured with one shared map that
 * holds both encryption.key and decryption.key. Encrypting converters take a Connect schema and
 * value, must hide the secret, and must set the value.serialization.type header. Decrypting
 * converters are also called through fromConnectData, on the encrypted bytes and the same headers,
 * and must give what the plain inner converter writes. Avro bytes whose schema asks for field
 * encryption are passed as raw bytes with no Connect schema.
 */
package io.confluent.replicator.secured;

import static io.confluent.kafka.secured.TestSettings.contains;
import static io.confluent.kafka.secured.TestSettings.newKey;
import static io.confluent.kafka.secured.TestSettings.props;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.confluent.connect.avro.AvroConverter;
import io.confluent.kafka.serializers.KafkaAvroSerializer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.header.internals.RecordHeaders;
import org.apache.kafka.common.utils.Utils;
import org.apache.kafka.connect.converters.ByteArrayConverter;
import org.apache.kafka.connect.data.Schema;
import org.apache.kafka.connect.data.SchemaBuilder;
import org.apache.kafka.connect.data.Struct;
import org.apache.kafka.connect.json.JsonConverter;
import org.apache.kafka.connect.storage.Converter;
import org.apache.kafka.connect.storage.StringConverter;
import org.junit.jupiter.api.Test;

/**
 * Replicator converters, created by class name and configured as a Connect worker does.
 */
class ReplicatorConvertersTest {
  private static final String TOPIC = "replicated";
  private static final String SECRET = "Ann Smith";
  /**
   * Connect counterpart of the crm.Person record that annotatedAvro builds, without the encrypt
   * property.
   */
  private static final Schema PERSON = SchemaBuilder.struct().name("crm.Person")
      .field("name", Schema.STRING_SCHEMA).field("city", Schema.STRING_SCHEMA).build();

  /**
   * One map serves both directions and every converter, inner ones included; newKey gives each
   * test instance its own data key.
   */
  private final Map<String, Object> props = props("schema.registry.url", "mem://replicator",
      "cipher.data.key", newKey(), "encryption.key", "data", "decryption.key", "data");

  /**
   * One replicated record: the converter type, the Connect schema and value handed to it, and
   * the clear bytes its inner converter makes of them.
   */
  private record Replicated(String type, Schema schema, Object value, byte[] clear) {
  }

  @Test
  void encryptingConvertersSecureReplicatedData() throws Exception {
    // Each type goes through its own encrypt converter with fresh headers.
    for (Replicated data : replicated()) {
      Headers headers = new RecordHeaders();
      byte[] encrypted = converter("encrypt", data.type()).fromConnectData(TOPIC, headers,
          data.schema(), data.value());

      assertFalse(contains(encrypted, SECRET), data.type());
      assertTrue(headers.lastHeader("encryption/value.serialization.type") != null, data.type());
    }

    Headers headers = new RecordHeaders();
    byte[] avro = annotatedAvro();
    // Null schema with a byte[] value: here the Avro encrypt converter is handed Avro bytes that
    // are already serialized.
    byte[] encrypted = converter("encrypt", "Avro").fromConnectData(TOPIC, headers, null, avro);
    // The ByteArray decrypt converter removes only the whole-payload layer and leaves Avro wire
    // bytes with the name still encrypted.
    byte[] fieldEncrypted = converter("decrypt", "ByteArray")
        .fromConnectData(TOPIC, headers, null, encrypted);
    assertEquals(0, fieldEncrypted[0], "Avro wire format inside the payload");
    assertFalse(contains(fieldEncrypted, SECRET), "field-level encryption");
    assertTrue(contains(fieldEncrypted, "Springfield"));
  }

  @Test
  void decryptingConvertersGiveBackTheBytesOfTheirTwin() throws Exception {
    List<Replicated> replicated = new java.util.ArrayList<>(replicated());
    // The expected bytes come from a second annotatedAvro() call, so the test relies on two calls
    // giving equal bytes.
    replicated.add(new Replicated("Avro", null, annotatedAvro(), annotatedAvro()));
    for (Replicated data : replicated) {
      Headers headers = new RecordHeaders();
      byte[] encrypted = converter("encrypt", data.type()).fromConnectData(TOPIC, headers,
          data.schema(), data.value());

      // Decryption reads the headers written by the encrypt step, and the type name is the failure
      // message.
      assertArrayEquals(data.clear(), converter("decrypt", data.type())
          .fromConnectData(TOPIC, headers, null, encrypted), data.type());
    }
  }

  private List<Replicated> replicated() {
    Struct person = new Struct(PERSON).put("name", SECRET).put("city", "Springfield");
    byte[] bytes = SECRET.getBytes(StandardCharsets.UTF_8);
    // For each type the expected clear bytes come from the matching plain converter; for ByteArray
    // they are the input itself.
    return List.of(
        new Replicated("ByteArray", null, bytes, bytes),
        new Replicated("String", Schema.STRING_SCHEMA, SECRET, clear(new StringConverter(), null, SECRET)),
        new Replicated("Json", PERSON, person, clear(new JsonConverter(), PERSON, person)),
        new Replicated("Avro", PERSON, person, clear(new AvroConverter(), PERSON, person)));
  }

  private byte[] clear(Converter converter, Schema schema, Object value) {
    // Configured as a value converter with the shared map, as the secured converters are.
    converter.configure(props, false);
    return converter.fromConnectData(TOPIC, schema, value);
  }

  private byte[] annotatedAvro() {
    org.apache.avro.Schema schema = new org.apache.avro.Schema.Parser().parse("""
        {"type": "record", "name": "Person", "namespace": "crm", "fields": [
          {"name": "name", "type": "string", "encrypt": {"key": "data"}},
          {"name": "city", "type": "string"}]}""");
    GenericRecord person = new GenericData.Record(schema);
    person.put("name", SECRET);
    person.put("city", "Springfield");
    KafkaAvroSerializer serializer = new KafkaAvroSerializer();
    serializer.configure(props, false);
    return serializer.serialize(TOPIC, person);
  }

  private Converter converter(String direction, String type) throws ClassNotFoundException {
    // For example, "encrypt" and "Avro" give
    // io.confluent.replicator.secured.encrypt.SecuredAvroConverter; Utils.newInstance throws
    // ClassNotFoundException for a name with no class.
    Converter converter = Utils.newInstance("io.confluent.replicator.secured." + direction
        + ".Secured" + type + "Converter", Converter.class);
    converter.configure(props, false);
    return converter;
  }
}
