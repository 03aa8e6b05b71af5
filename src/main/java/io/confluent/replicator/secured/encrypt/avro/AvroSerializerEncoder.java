/*
 * Second stage of the Avro encoding chain: an Avro field encoder rewrites the deserialized object,
 * and the Kafka Avro serializer writes the result back to wire bytes for the context's topic and
 * headers. configure builds the field encoder from the serializer's schema registry client and
 * subject name strategy. So the serializer must be configured first, and the key flag and prefix
 * must be set before configure.
 */
package io.confluent.replicator.secured.encrypt.avro;

import io.confluent.crypto.encoding.Encoder;
import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.AvroFieldEncoder;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.serializers.KafkaAvroSerializer;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import java.util.Map;

import org.apache.avro.Schema;

public class AvroSerializerEncoder implements Encoder<Object, byte[]> {
  /**
   * Subclass that exposes the serializer's protected schema registry client and subject name
   * strategies and re-declares getSubjectName as public.
   */
  public static class Serializer extends KafkaAvroSerializer {

    @Override
    public String getSubjectName(
            String topic, boolean isKey, Object value, Schema schema) {
      return super.getSubjectName(topic, isKey, value, schema);
    }
    public SchemaRegistryClient getSchemaRegistryClient() {
      return this.schemaRegistry;
    }
    public SubjectNameStrategy<Schema> getSubjectNameStrategy(boolean isKey) {
      return isKey
              ? (SubjectNameStrategy<Schema>) keySubjectNameStrategy
              : (SubjectNameStrategy<Schema>) valueSubjectNameStrategy;
    }
  }
  private final Serializer serializer;
  private boolean isKeyEncoder;
  private String configurationPrefix;
  private AvroFieldEncoder encoder;

  public AvroSerializerEncoder() {
    this.serializer = new Serializer();
  }

  @Override
  public AvroSerializerEncoder setIsKeyTransformer(boolean isKey) {
    this.isKeyEncoder = isKey;
    return this;
  }

  @Override
  public AvroSerializerEncoder setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  @Override
  public byte[] encode(Object dataToEncode, EncodingExecutionContext executionContext) {
    // Field encoding runs before serialization, so the bytes written hold the encoded fields
    // rather than the input object.
    return this.serializer.serialize(
            executionContext.getTopic(),
            executionContext.getHeaders(),
            this.encoder.encode(dataToEncode, executionContext));
  }

  @Override
  public void configure(Map<String, ?> configs) {
    this.serializer.configure(configs, this.isKeyEncoder);
    this.encoder = new AvroFieldEncoder(
        this.configurationPrefix,
        this.isKeyEncoder,
        this.serializer.getSchemaRegistryClient(),
        this.serializer.getSubjectNameStrategy(this.isKeyEncoder));
    this.encoder.configure(configs);
  }
}
