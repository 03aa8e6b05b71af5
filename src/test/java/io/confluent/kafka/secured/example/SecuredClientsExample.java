package io.confluent.kafka.secured.example;

import io.confluent.kafka.secured.serializers.avro.SecuredKafkaAvroDeserializer;
import io.confluent.kafka.secured.serializers.avro.SecuredKafkaAvroSerializer;
import io.confluent.kafka.secured.serializers.common.SecuredStringDeserializer;
import io.confluent.kafka.secured.serializers.common.SecuredStringSerializer;
import io.confluent.kafka.serializers.KafkaAvroDeserializer;
import io.confluent.ksql.secured.DecryptInterceptor;
import io.confluent.ksql.secured.EncryptInterceptor;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kafka.testkit.KafkaClusterTestKit;
import kafka.testkit.TestKitNodes;
import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;
import org.apache.kafka.common.serialization.ByteArraySerializer;
import org.apache.kafka.common.serialization.StringDeserializer;

/**
 * Runs the library's plug-ins in their host: a single-node Kafka broker started in the process,
 * a producer and a consumer that load the plug-ins by class name, and the topic read with plain
 * deserializers to show what is really stored. Three scenarios: secured strings (signed,
 * compressed, encrypted), an Avro record with one encrypted and one tokenized field, and byte
 * arrays through the KSQL interceptors.
 */
public final class SecuredClientsExample {

  /**
   * The card field is encrypted with the "secret" key. The email field is tokenized with the key
   * named by tokenization.key.
   */
  private static final String AVRO_SCHEMA = "{\"type\": \"record\", \"name\": \"Customer\","
      + " \"namespace\": \"io.confluent.kafka.secured.example\", \"fields\": ["
      + " {\"name\": \"name\", \"type\": \"string\"},"
      + " {\"name\": \"card\", \"type\": \"string\", \"encrypt\": {\"key\": \"secret\"}},"
      + " {\"name\": \"email\", \"type\": \"string\", \"tokenize\": true}]}";

  private SecuredClientsExample() {
  }

  /**
   * Starts the broker, runs the three scenarios and stops the broker.
   *
   * @param args not used
   * @throws Exception if the broker or a client fails
   */
  public static void main(String[] args) throws Exception {
    // One combined node acts as both broker and controller.
    TestKitNodes nodes = new TestKitNodes.Builder().setCombined(true)
        .setNumBrokerNodes(1).setNumControllerNodes(1).build();
    try (KafkaClusterTestKit cluster = new KafkaClusterTestKit.Builder(nodes).build()) {
      // Storage must be formatted before the node can start.
      cluster.format();
      cluster.startup();
      cluster.waitForReadyBrokers();
      Map<String, Object> settings = settings(cluster.bootstrapServers());
      strings(settings);
      avro(settings);
      interceptors(settings);
    }
    // Ends the process even if threads are still running after the cluster closes.
    System.exit(0);
  }

  /** The settings every client shares: the broker, three fresh AES-256 keys, the registry. */
  private static Map<String, Object> settings(String bootstrapServers) {
    Map<String, Object> settings = new HashMap<>();
    settings.put("bootstrap.servers", bootstrapServers);
    SecureRandom random = new SecureRandom();
    // signer signs and verifies, secret encrypts and decrypts, and tokens tokenizes. Each becomes
    // a cipher.<name>.key setting.
    for (String name : List.of("signer", "secret", "tokens")) {
      byte[] key = new byte[32];
      random.nextBytes(key);
      settings.put("cipher." + name + ".key", Base64.getEncoder().encodeToString(key));
    }
    // In-memory registry. Clients configured with the same URL see the same schemas.
    settings.put("schema.registry.url", "mem://example");
    settings.put("tokenization.key", "tokens");
    return settings;
  }

  /** Strings signed, compressed and encrypted by the serializer, restored by the deserializer. */
  private static void strings(Map<String, Object> settings) {
    Map<String, Object> producer = with(settings, "value.serializer", SecuredStringSerializer.class);
    // Plug-in settings are prefixed with the client setting that names the plug-in.
    producer.putAll(Map.of("value.serializer.signing.key", "signer",
        "value.serializer.compression.type", "LZ4", "value.serializer.encryption.key", "secret"));
    List<Object> sent = List.of("Hello, Kafka", "card 4111 1111 1111 1111", "a secret for the topic");
    Map<String, Object> consumer = with(settings, "value.deserializer", SecuredStringDeserializer.class);
    // These must mirror the producer: the verify key equal to the signing key, the same
    // compression type, and the decryption key equal to the encryption key.
    consumer.putAll(Map.of("value.deserializer.verify.key", "signer",
        "value.deserializer.decompression.type", "LZ4", "value.deserializer.decryption.key", "secret"));
    // A plain StringDeserializer shows the value as it is stored in the topic.
    run("string", producer, with(settings, "value.deserializer", StringDeserializer.class), consumer, sent);
  }

  /** An Avro record whose schema encrypts the field card and tokenizes the field email. */
  private static void avro(Map<String, Object> settings) {
    GenericRecord customer = new GenericData.Record(new Schema.Parser().parse(AVRO_SCHEMA));
    customer.put("name", "Ada Lovelace");
    customer.put("card", "4111 1111 1111 1111");
    customer.put("email", "ada@example.com");
    // A plain Avro deserializer shows the stored card field as encrypted text and the stored email
    // field as a token.
    run("avro", with(settings, "value.serializer", SecuredKafkaAvroSerializer.class),
        with(settings, "value.deserializer", KafkaAvroDeserializer.class),
        with(settings, "value.deserializer", SecuredKafkaAvroDeserializer.class), List.of(customer));
  }

  /** Byte arrays encrypted by the KSQL producer interceptor, decrypted by the consumer one. */
  private static void interceptors(Map<String, Object> settings) {
    Map<String, Object> producer = with(with(settings, "value.serializer", ByteArraySerializer.class),
        "interceptor.classes", EncryptInterceptor.class);
    producer.put("encryption.key", "secret");
    Map<String, Object> stored = with(settings, "value.deserializer", ByteArrayDeserializer.class);
    // Built on the stored settings, so the consumer differs from the plain reader only by the
    // interceptor and its key.
    Map<String, Object> consumer = with(stored, "interceptor.classes", DecryptInterceptor.class);
    consumer.put("decryption.key", "secret");
    run("bytes", producer, stored, consumer, List.of("first bytes".getBytes(StandardCharsets.UTF_8),
        "second bytes".getBytes(StandardCharsets.UTF_8)));
  }

  /** A copy of the settings with one more, naming a class. */
  private static Map<String, Object> with(Map<String, Object> settings, String name, Class<?> value) {
    // Each scenario gets its own copy, so one scenario's settings never reach the shared map.
    Map<String, Object> copy = new HashMap<>(settings);
    copy.put(name, value.getName());
    return copy;
  }

  /** Sends the values to the topic named by the scenario, reads them plainly and through the plug-ins. */
  private static void run(String scenario, Map<String, Object> producer, Map<String, Object> stored,
      Map<String, Object> consumer, List<Object> sent) {
    List<String> sentText = sent.stream().map(SecuredClientsExample::text).toList();
    // A Kafka producer requires a key serializer even though these records are sent without keys.
    producer.put("key.serializer", ByteArraySerializer.class.getName());
    // Closing the producer flushes the pending sends before the topic is read.
    try (KafkaProducer<byte[], Object> client = new KafkaProducer<>(producer)) {
      sent.forEach(value -> client.send(new ProducerRecord<>(scenario, value)));
    }
    // Both reads start at the first offset and see the same records in the same order, so the
    // values line up by index.
    List<Object> storedValues = read(stored, scenario, sent.size());
    List<Object> returned = read(consumer, scenario, sent.size());
    for (int i = 0; i < sent.size(); i++) {
      System.out.printf("[%s] sent:     %s%n", scenario, sentText.get(i));
      Object value = storedValues.get(i);
      System.out.printf("[%s] stored:   %s%n", scenario,
          value instanceof byte[] bytes ? Base64.getEncoder().encodeToString(bytes) : value);
      System.out.printf("[%s] returned: %s%n", scenario, text(returned.get(i)));
    }
  }

  /** The value as text, byte arrays decoded as UTF-8. */
  private static String text(Object value) {
    return value instanceof byte[] bytes ? new String(bytes, StandardCharsets.UTF_8) : String.valueOf(value);
  }

  /** Reads the first values of the topic's only partition, without a consumer group. */
  private static List<Object> read(Map<String, Object> settings, String topic, int count) {
    settings.put("key.deserializer", ByteArrayDeserializer.class.getName());
    List<Object> values = new ArrayList<>();
    try (KafkaConsumer<byte[], Object> consumer = new KafkaConsumer<>(settings)) {
      // Reads partition 0 only, so the topic is expected to have a single partition.
      TopicPartition partition = new TopicPartition(topic, 0);
      // assign, not subscribe, so no group id is needed and no offsets are committed.
      consumer.assign(List.of(partition));
      consumer.seekToBeginning(List.of(partition));
      // Polls in 500 ms steps for at most 20 seconds.
      long deadline = System.currentTimeMillis() + 20_000;
      while (values.size() < count && System.currentTimeMillis() < deadline) {
        consumer.poll(Duration.ofMillis(500)).forEach(record -> values.add(record.value()));
      }
    }
    // Fewer records than sent means the read timed out.
    if (values.size() < count) {
      throw new IllegalStateException("read " + values.size() + " of " + count + " records from " + topic);
    }
    return values;
  }
}
