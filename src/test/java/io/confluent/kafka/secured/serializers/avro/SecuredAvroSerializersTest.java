/*
 * Runs the secured Avro serializers and deserializers the way a Kafka client does and checks which
 * fields end up hidden in the bytes. Fields are chosen either by encrypt and tokenize attributes
 * in the writer schema or by metadata and classification records kept in an in-memory schema
 * registry, found through a policy class. Each test edits the instance-level props map and only
 * then builds clients through serializer, deserializer or consumer, because configure reads the
 * map at that moment. The helpers keep registry, keys and headers consistent between the writing
 * and the reading side.
 */
package io.confluent.kafka.secured.serializers.avro;

import static io.confluent.kafka.secured.TestSettings.contains;
import static io.confluent.kafka.secured.TestSettings.newKey;
import static io.confluent.kafka.secured.TestSettings.props;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.transformers.avro.FieldDecryptionTransformer;
import io.confluent.crypto.encoding.impl.transformers.avro.FieldEncryptionTransformer;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.MetadataPolicy;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl.CatalogPolicy;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl.CatalogPolicyBuilder;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl.NoopMetadataPolicy;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl.RecordNamePolicy;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl.StaticNamePolicy;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl.StaticNamePolicyBuilder;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl.TopicNamePolicy;
import io.confluent.kafka.schemaregistry.client.InMemorySchemaRegistryClient;
import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.encryption.EncryptionBuilder;
import io.confluent.kafka.secured.serializers.common.SecuredByteArrayDeserializer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.reflect.AvroMeta;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.header.internals.RecordHeaders;
import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.Serializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Avro field-level jobs, run as a Kafka client runs the serializers.
 */
class SecuredAvroSerializersTest {
  /**
   * Registry URL shared by most tests. Tests that register their own versions append a suffix,
   * since the clients find the registry only through schema.registry.url.
   */
  private static final String URL = "mem://avro-jobs";
  /**
   * Four groups of four digits joined by hyphens: 4111-1111-1111-1111 matches, 4111 1111 does not.
   */
  private static final String CARD_PATTERN = "\\d{4}-\\d{4}-\\d{4}-\\d{4}";
  /**
   * Doubles each backslash so the regex survives inside a JSON string literal: \d is written as
   * \\d and parsed back to \d.
   */
  private static final String CARD_PATTERN_JSON = CARD_PATTERN.replace("\\", "\\\\");

  /**
   * Covers string, bytes, nested record, array, map and nullable union fields. The address field
   * carries no attribute, but its street does, and city has none, so Springfield must stay
   * readable.
   */
  private static final Schema CUSTOMER = new Schema.Parser().parse("""
      {"type": "record", "name": "Customer", "namespace": "shop", "fields": [
        {"name": "name", "type": "string", "encrypt": {"key": "data"}},
        {"name": "photo", "type": "bytes", "encrypt": {"key": "data"}},
        {"name": "address", "type": {"type": "record", "name": "Address", "fields": [
          {"name": "street", "type": "string", "encrypt": {"key": "data"}},
          {"name": "city", "type": "string"}]}},
        {"name": "phones", "type": {"type": "array", "items": "string"}, "encrypt": {"key": "data"}},
        {"name": "notes", "type": {"type": "map", "values": "string"}, "encrypt": {"key": "data"}},
        {"name": "email", "type": ["null", "string"], "default": null, "encrypt": {"key": "data"}}]}""");

  /**
   * Writer schema with no attributes, so any encryption of its fields has to come from metadata in
   * the registry.
   */
  private static final Schema PATIENT = new Schema.Parser().parse("""
      {"type": "record", "name": "Patient", "namespace": "clinic", "fields": [
        {"name": "name", "type": "string"}, {"name": "ward", "type": "string"}]}""");

  /**
   * Same full name, clinic.Patient, as PATIENT but marks name for encryption. It is registered as
   * metadata under whatever subject a policy looks up.
   */
  private static final Schema PATIENT_METADATA = new Schema.Parser().parse("""
      {"type": "record", "name": "Patient", "namespace": "clinic", "fields": [
        {"name": "name", "type": "string", "encrypt": {"key": "data"}},
        {"name": "ward", "type": "string"}]}""");

  /**
   * Defines two keys by name, data and token, with fresh material. tokenization.key points
   * tokenization at token. JUnit Jupiter builds a new test instance per method by default, so each
   * test starts from this map.
   */
  private final Map<String, Object> props = props("schema.registry.url", URL,
      "cipher.data.key", newKey(), "cipher.token.key", newKey(), "tokenization.key", "token");

  @Test
  void genericRecordFieldsAreEncryptedAsTheSchemaDeclares() {
    GenericRecord customer = customer();
    // Taken before serializing, so the final comparison does not depend on whether serialize
    // changes customer.
    String expected = customer.toString();
    Headers headers = new RecordHeaders();

    byte[] bytes = serializer(new SecuredKafkaAvroSerializer()).serialize("customers", headers, customer);

    // Short pieces such as PHOTO and ann@ catch a field left clear even partly.
    for (String clear : List.of("Ann Smith", "PHOTO", "1 Main St", "555-0100", "likes tea", "ann@")) {
      assertFalse(contains(bytes, clear), clear);
    }
    assertTrue(contains(bytes, "Springfield"), "undeclared field stays clear");
    // The plain reader returns name as text, and the test expects that text to be Base64 whose
    // decoded bytes still lack the name. That means ciphertext is stored, not merely encoded clear
    // text.
    assertFalse(contains(Base64.getDecoder().decode(plainRecord("customers", bytes).get("name")
        .toString()), "Ann Smith"), "the stored text is Base64 of encrypted bytes");
    assertEquals(expected, deserializer(new SecuredKafkaAvroDeserializer())
        .deserialize("customers", headers, bytes).toString());
  }

  @Test
  void fieldDeclaredEncryptTrueUsesTheDefaultKey() {
    Schema schema = new Schema.Parser().parse("""
        {"type": "record", "name": "Memo", "fields": [
          {"name": "text", "type": "string", "encrypt": true}]}""");
    GenericRecord memo = new GenericData.Record(schema);
    memo.put("text", "launch codes");
    Map<String, Object> producer = new HashMap<>(props);
    producer.put("encryption.key", "data");
    Map<String, Object> consumer = new HashMap<>(props);
    consumer.put("decryption.key", "data");
    Headers headers = new RecordHeaders();
    SecuredKafkaAvroSerializer serializer = new SecuredKafkaAvroSerializer();
    serializer.configure(producer, false);

    byte[] bytes = serializer.serialize("memos", headers, memo);

    SecuredByteArrayDeserializer payload = new SecuredByteArrayDeserializer();
    payload.configure(consumer, false);
    // Even after a byte-array deserializer holding the same decryption key has processed the
    // payload, the text must still be missing. The test takes this as proof that the field itself
    // was encrypted.
    assertFalse(contains(payload.deserialize("memos", headers, bytes), "launch codes"), "field encrypted");
    SecuredKafkaAvroDeserializer deserializer = new SecuredKafkaAvroDeserializer();
    deserializer.configure(consumer, false);
    assertEquals("launch codes", ((GenericRecord) deserializer.deserialize("memos", headers, bytes))
        .get("text").toString());
  }

  @Test
  void immutableSettingLeavesTheCallersRecordUntouched() {
    // Set before serializer() runs, since configure reads props at that point.
    props.put("encryption.value.immutable", "true");
    GenericRecord customer = customer();
    String before = customer.toString();

    byte[] bytes = serializer(new SecuredKafkaAvroSerializer())
        .serialize("customers", new RecordHeaders(), customer);

    // With the setting, the caller's record must read exactly as before serialize.
    assertEquals(before, customer.toString());
    assertFalse(contains(bytes, "Ann Smith"));
  }

  @Test
  void fieldsAreTokenizedAndDetokenized() {
    // card carries a pattern, so its token must keep the card format. holder only says true, so
    // its token only has to differ.
    Schema schema = new Schema.Parser().parse("""
        {"type": "record", "name": "Payment", "fields": [
          {"name": "card", "type": "string", "tokenize": {"pattern": "%s"}},
          {"name": "holder", "type": "string", "tokenize": true}]}"""
        .formatted(CARD_PATTERN_JSON));
    GenericRecord payment = new GenericData.Record(schema);
    payment.put("card", "4111-1111-1111-1111");
    payment.put("holder", "Ann Smith");
    String expected = payment.toString();
    Headers headers = new RecordHeaders();

    byte[] bytes = serializer(new SecuredKafkaAvroSerializer()).serialize("payments", headers, payment);

    GenericRecord tokenized = plainRecord("payments", bytes);
    String cardToken = tokenized.get("card").toString();
    // The plain reader shows the stored token, which must match the card pattern yet differ from
    // the real number.
    assertTrue(cardToken.matches(CARD_PATTERN), cardToken);
    assertNotEquals("4111-1111-1111-1111", cardToken);
    assertNotEquals("Ann Smith", tokenized.get("holder").toString());
    assertEquals(expected, deserializer(new SecuredKafkaAvroDeserializer())
        .deserialize("payments", headers, bytes).toString());

    // 4111 1111 does not match CARD_PATTERN, so tokenizing card is expected to fail with
    // IllegalArgumentException.
    payment.put("card", "4111 1111");
    Serializer<Object> serializer = serializer(new SecuredKafkaAvroSerializer());
    assertThrows(IllegalArgumentException.class,
        () -> serializer.serialize("payments", new RecordHeaders(), payment), "pattern refused");
  }

  /**
   * A plain class written by reflection, its tokenized field declared with {@link AvroMeta}.
   */
  public static class Employee {
    /**
     * AvroMeta adds the property tokenize with an empty object to this field's reflected schema.
     * level gets nothing, so it travels clear and must come back as 3.
     */
    @AvroMeta(key = "tokenize", value = "{}")
    private String name;
    private int level;
  }

  @Test
  void specificRecordsAndReflectedObjectsAreSecured() {
    Account account = new Account("Ann Smith", "Springfield");
    Headers headers = new RecordHeaders();
    byte[] bytes = serializer(new SecuredSpecificAvroSerializer<Account>())
        .serialize("accounts", headers, account);

    assertFalse(contains(bytes, "Ann Smith"));
    // Account extends SpecificRecordBase, whose equals compares the record's fields, so a new
    // instance with the same values is a valid expectation.
    assertEquals(new Account("Ann Smith", "Springfield"),
        deserializer(new SecuredSpecificAvroDeserializer<Account>()).deserialize("accounts", headers, bytes));

    Employee employee = new Employee();
    employee.name = "Bob Jones";
    employee.level = 3;
    bytes = serializer(new SecuredReflectionAvroSerializer<Employee>()).serialize("staff", headers, employee);

    assertFalse(contains(bytes, "Bob Jones"));
    // The reflection deserializer is given Employee.class so it can build Employee objects to
    // fill.
    Employee result = deserializer(new SecuredReflectionAvroDeserializer<>(Employee.class))
        .deserialize("staff", headers, bytes);
    assertEquals("Bob Jones", result.name);
    assertEquals(3, result.level);
  }

  @ParameterizedTest
  @ValueSource(classes = {TopicNamePolicy.class, RecordNamePolicy.class, StaticNamePolicy.class,
      CatalogPolicy.class})
  void metadataKeptInTheRegistrySelectsTheEncryptedFields(Class<?> policy) throws Exception {
    String topic = "patients";
    // A URL per policy, so subjects registered for one parameter are not found by another.
    String url = URL + "-" + policy.getSimpleName();
    InMemorySchemaRegistryClient registry = InMemorySchemaRegistryClient.forUrl(url);
    if (policy == TopicNamePolicy.class) {
      registry.register(topic + "-metadata", PATIENT_METADATA);
    } else if (policy == RecordNamePolicy.class) {
      registry.register("clinic.Patient-metadata", PATIENT_METADATA);
    } else if (policy == StaticNamePolicy.class) {
      registry.register("patient-fields", PATIENT_METADATA);
    } else {
      // The catalog's record has another name and lists only name, yet the test expects Patient's
      // name to be encrypted through it.
      registry.register("catalog", new Schema.Parser().parse("""
          {"type": "record", "name": "Catalog", "fields": [
            {"name": "name", "type": "string", "encrypt": {"key": "data"}}]}"""));
    }
    // encryption.metadata.name is catalog for CatalogPolicy and patient-fields otherwise. The
    // topic and record-name policies receive it too, but their subjects do not use it.
    props.putAll(props("schema.registry.url", url, "encryption.metadata.policy.class", policy.getName(),
        "encryption.metadata.name", policy == CatalogPolicy.class ? "catalog" : "patient-fields"));

    assertPatientNameEncrypted(topic);
  }

  @Test
  void olderMetadataNamedInHeadersLeavesTheLatestForRecordsWithout() throws Exception {
    String url = URL + "-versions";
    InMemorySchemaRegistryClient registry = InMemorySchemaRegistryClient.forUrl(url);
    // First version of the metadata encrypts ward rather than name.
    registry.register("patients-metadata", new Schema.Parser().parse("""
        {"type": "record", "name": "Patient", "namespace": "clinic", "fields": [
          {"name": "name", "type": "string"},
          {"name": "ward", "type": "string", "encrypt": {"key": "data"}}]}"""));
    props.putAll(props("schema.registry.url", url,
        "encryption.metadata.policy.class", TopicNamePolicy.class.getName()));
    Headers olderHeaders = new RecordHeaders();
    // Written while the first version is the latest, with headers kept so the reader can later use
    // that version.
    byte[] older = serializer(new SecuredKafkaAvroSerializer()).serialize("patients", olderHeaders, patient());
    // Second version, which encrypts name, is now the latest.
    registry.register("patients-metadata", PATIENT_METADATA);
    // Overload without headers. The reader is handed empty headers for this record and must fall
    // back to the latest metadata.
    byte[] latest = serializer(new SecuredKafkaAvroSerializer()).serialize("patients", patient());

    // Both records must come back whole, each read with the metadata version it was written under.
    Deserializer<Object> consumer = consumer(new SecuredKafkaAvroDeserializer());
    assertEquals(patient().toString(), consumer.deserialize("patients", olderHeaders, older).toString());
    assertEquals(patient().toString(),
        consumer.deserialize("patients", new RecordHeaders(), latest).toString());
  }

  @Test
  void catalogFieldsFollowEachVersionOfTheRecordSchema() throws Exception {
    String url = URL + "-evolution";
    // The catalog lists name and phone. A record version without phone, like patient(), just has
    // no field to match it.
    InMemorySchemaRegistryClient.forUrl(url).register("catalog", new Schema.Parser().parse("""
        {"type": "record", "name": "Catalog", "fields": [
          {"name": "name", "type": "string", "encrypt": {"key": "data"}},
          {"name": "phone", "type": "string", "encrypt": {"key": "data"}}]}"""));
    props.putAll(props("schema.registry.url", url, "encryption.metadata.name", "catalog",
        "encryption.metadata.policy.class", CatalogPolicy.class.getName()));
    GenericRecord withPhone = new GenericData.Record(new Schema.Parser().parse("""
        {"type": "record", "name": "Patient", "namespace": "clinic", "fields": [
          {"name": "name", "type": "string"}, {"name": "ward", "type": "string"},
          {"name": "phone", "type": "string", "default": ""}]}"""));
    withPhone.put("name", "Ann Smith");
    withPhone.put("ward", "Cardiology");
    withPhone.put("phone", "555-0100");
    String expected = withPhone.toString();
    Serializer<Object> producer = serializer(new SecuredKafkaAvroSerializer());
    Headers firstHeaders = new RecordHeaders();
    // First record uses the older Patient schema without phone. Its headers are kept for reading
    // it back.
    byte[] first = producer.serialize("patients", firstHeaders, patient());
    Headers headers = new RecordHeaders();

    // Same producer with a newer record schema that adds phone, which the catalog marks, so
    // 555-0100 must not appear.
    byte[] bytes = producer.serialize("patients", headers, withPhone);

    assertFalse(contains(bytes, "555-0100"));
    Deserializer<Object> consumer = consumer(new SecuredKafkaAvroDeserializer());
    assertEquals(patient().toString(), consumer.deserialize("patients", firstHeaders, first).toString());
    assertEquals(expected, consumer.deserialize("patients", headers, bytes).toString());
  }

  @Test
  void oldPackageNamesInSettingsStillSelectThePolicy() throws Exception {
    InMemorySchemaRegistryClient.forUrl(URL).register("wards-metadata", PATIENT_METADATA);
    // A policy class name under a package other than TopicNamePolicy's current one. The test
    // expects it to select that policy, so wards-metadata applies.
    props.put("encryption.metadata.policy.class",
        "io.confluent.kafka.secured.serializers.avro.metadata.impl.TopicNamePolicy");

    assertPatientNameEncrypted("wards");
  }

  @Test
  void noopPolicyLeavesFieldsClear() {
    // The customer schema still declares encrypt attributes, but with this policy the name must
    // stay readable.
    props.put("encryption.metadata.policy.class", NoopMetadataPolicy.class.getName());

    byte[] bytes = serializer(new SecuredKafkaAvroSerializer())
        .serialize("customers", new RecordHeaders(), customer());

    assertTrue(contains(bytes, "Ann Smith"));
  }

  @Test
  void policiesBuiltInCodeDriveTheFieldTransformers() throws Exception {
    InMemorySchemaRegistryClient registry = InMemorySchemaRegistryClient.forUrl(URL);
    registry.register("patients-metadata", PATIENT_METADATA);
    // Encryption built straight from props, so the keys named in the metadata resolve just as they
    // do in the serializers.
    Encryption encryption = EncryptionBuilder.newBuilder().withProperties(props).build();

    // Both policies are given the same subject: StaticNamePolicy reads it as the metadata subject,
    // CatalogPolicy as the catalog.
    for (MetadataPolicy policy : List.<MetadataPolicy>of(
        StaticNamePolicyBuilder.newBuilder().withSubjectName("patients-metadata")
            .withSchemaRegistry(registry).build(),
        CatalogPolicyBuilder.newBuilder().withSubjectName("patients-metadata")
            .withSchemaRegistry(registry).build())) {
      GenericRecord patient = patient();
      Headers headers = new RecordHeaders();
      EncodingExecutionContext context =
          new EncodingExecutionContext("patients", headers, patient, encryption, null);
      FieldEncryptionTransformer<GenericRecord> encrypt =
          new FieldEncryptionTransformer<GenericRecord>().setMetaDataPolicy(policy);
      // Transformers are configured before use, here with no settings because the policy is
      // injected by setter.
      encrypt.configure(Map.of());
      FieldDecryptionTransformer<GenericRecord> decrypt =
          new FieldDecryptionTransformer<GenericRecord>().setMetaDataPolicy(policy);
      decrypt.configure(Map.of());

      // The assertion below reads patient after this call, so encryption is expected to change the
      // record in place.
      encrypt.transform("patients", headers, patient, context);
      assertNotEquals("Ann Smith", patient.get("name").toString());
      // Decryption runs on the same record and context and must return the original values.
      assertEquals(patient().toString(),
          decrypt.transform("patients", headers, patient, context).toString());
    }
  }

  @Test
  void classificationsFromTheRegistryApplyToFieldsThatNameThem() throws Exception {
    InMemorySchemaRegistryClient registry = InMemorySchemaRegistryClient.forUrl(URL);
    // A fieldless record used only for its classifications map. PII means encryption with key
    // data, and CARD means tokenization with the card pattern.
    registry.register("data-classifications", new Schema.Parser().parse("""
        {"type": "record", "name": "Classifications", "fields": [],
         "classifications": {
           "PII": {"description": "Personal data", "encrypt": {"key": "data"}},
           "CARD": {"tokenize": {"pattern": "%s"}}}}""".formatted(CARD_PATTERN_JSON)));
    Schema schema = new Schema.Parser().parse("""
        {"type": "record", "name": "Order", "fields": [
          {"name": "buyer", "type": "string"}, {"name": "card", "type": "string"}]}""");
    // The metadata tags fields by classification name, not with encrypt or tokenize attributes of
    // their own.
    registry.register("orders-metadata", new Schema.Parser().parse("""
        {"type": "record", "name": "Order", "fields": [
          {"name": "buyer", "type": "string", "classifications": ["PII"]},
          {"name": "card", "type": "string", "classifications": ["CARD"]}]}"""));
    // This test keeps the shared URL already in props, where both subjects above were registered.
    props.putAll(props("encryption.metadata.policy.class", TopicNamePolicy.class.getName(),
        "encryption.classifications.name", "data-classifications"));
    GenericRecord order = new GenericData.Record(schema);
    order.put("buyer", "Ann Smith");
    order.put("card", "4111-1111-1111-1111");
    String expected = order.toString();
    Headers headers = new RecordHeaders();

    byte[] bytes = serializer(new SecuredKafkaAvroSerializer()).serialize("orders", headers, order);

    GenericRecord secured = plainRecord("orders", bytes);
    assertNotEquals("Ann Smith", secured.get("buyer").toString());
    assertTrue(secured.get("card").toString().matches(CARD_PATTERN));
    assertNotEquals("4111-1111-1111-1111", secured.get("card").toString());
    assertEquals(expected, deserializer(new SecuredKafkaAvroDeserializer())
        .deserialize("orders", headers, bytes).toString());
  }

  @Test
  void classificationsNamedInHeadersApplyToTheirOwnRecords() throws Exception {
    String url = URL + "-classifications";
    InMemorySchemaRegistryClient registry = InMemorySchemaRegistryClient.forUrl(url);
    String classifications = """
        {"type": "record", "name": "Classifications", "fields": [],
         "classifications": {"PII": {"encrypt": {"key": "%s"}}}}""";
    // First version of the classifications encrypts PII with key data. A second version,
    // registered after the first record is written, switches to key other.
    registry.register("data-classifications",
        new Schema.Parser().parse(classifications.formatted("data")));
    registry.register("visits-metadata", new Schema.Parser().parse("""
        {"type": "record", "name": "Patient", "namespace": "clinic", "fields": [
          {"name": "name", "type": "string", "classifications": ["PII"]},
          {"name": "ward", "type": "string"}]}"""));
    // cipher.other.key must exist before the clients are configured, since the second version
    // names it.
    props.putAll(props("schema.registry.url", url, "cipher.other.key", newKey(),
        "encryption.metadata.policy.class", TopicNamePolicy.class.getName(),
        "encryption.classifications.name", "data-classifications"));
    Headers firstHeaders = new RecordHeaders();
    byte[] first = serializer(new SecuredKafkaAvroSerializer()).serialize("visits", firstHeaders, patient());
    registry.register("data-classifications",
        new Schema.Parser().parse(classifications.formatted("other")));
    Headers headers = new RecordHeaders();
    byte[] bytes = serializer(new SecuredKafkaAvroSerializer()).serialize("visits", headers, patient());

    assertFalse(contains(bytes, "Ann Smith"));
    Deserializer<Object> consumer = consumer(new SecuredKafkaAvroDeserializer());
    // The first record's headers must lead the reader to the classification version it was written
    // with, while the second record uses the later one.
    assertEquals(patient().toString(), consumer.deserialize("visits", firstHeaders, first).toString());
    assertEquals(patient().toString(), consumer.deserialize("visits", headers, bytes).toString());
  }

  /**
   * Serializes patient() to the topic with the current props, then expects name hidden, ward
   * readable and a full round trip with the same headers.
   */
  private void assertPatientNameEncrypted(String topic) {
    Headers headers = new RecordHeaders();
    byte[] bytes = serializer(new SecuredKafkaAvroSerializer()).serialize(topic, headers, patient());

    assertFalse(contains(bytes, "Ann Smith"));
    assertTrue(contains(bytes, "Cardiology"));
    assertEquals(patient().toString(),
        deserializer(new SecuredKafkaAvroDeserializer()).deserialize(topic, headers, bytes).toString());
  }

  private static GenericRecord patient() {
    GenericRecord patient = new GenericData.Record(PATIENT);
    patient.put("name", "Ann Smith");
    patient.put("ward", "Cardiology");
    return patient;
  }

  private static GenericRecord customer() {
    // The nested record is built from the address field's own schema so it matches CUSTOMER.
    GenericRecord address = new GenericData.Record(CUSTOMER.getField("address").schema());
    address.put("street", "1 Main St");
    address.put("city", "Springfield");
    GenericRecord customer = new GenericData.Record(CUSTOMER);
    customer.put("name", "Ann Smith");
    customer.put("photo", ByteBuffer.wrap("PHOTO".getBytes(StandardCharsets.UTF_8)));
    customer.put("address", address);
    customer.put("phones", List.of("555-0100", "555-0199"));
    customer.put("notes", Map.of("hobby", "likes tea"));
    customer.put("email", "ann@example.com");
    return customer;
  }

  /**
   * A standard Confluent Avro deserializer with no decryption, used to look at stored values as
   * written. It is called without headers.
   */
  private GenericRecord plainRecord(String topic, byte[] bytes) {
    io.confluent.kafka.serializers.KafkaAvroDeserializer plain =
        new io.confluent.kafka.serializers.KafkaAvroDeserializer();
    plain.configure(props, false);
    return (GenericRecord) plain.deserialize(topic, bytes);
  }

  /**
   * Configures as a value serializer (isKey false) with props as they stand at the call.
   */
  private <T> Serializer<T> serializer(Serializer<T> serializer) {
    serializer.configure(props, false);
    return serializer;
  }

  private <T> Deserializer<T> consumer(Deserializer<T> deserializer) {
    // Unlike deserializer, this passes a copy of props, so configure gets a map separate from the
    // one later clients read.
    deserializer.configure(new HashMap<>(props), false);
    return deserializer;
  }

  private <T> Deserializer<T> deserializer(Deserializer<T> deserializer) {
    deserializer.configure(props, false);
    return deserializer;
  }
}
