/*
 * Turns Avro wire bytes into a decoded object: the Kafka Avro deserializer reads the bytes for the
 * context's topic and headers, and an Avro field decoder then processes the result. The field
 * decoder shares the deserializer's schema registry client and subject name strategy, so configure
 * must set up the deserializer before building it. setIsKeyTransformer and setConfigurationPrefix
 * must be called before configure.
 */
package io.confluent.replicator.secured.decrypt.avro;

import io.confluent.crypto.encoding.Decoder;
import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.AvroFieldDecoder;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.serializers.GenericContainerWithVersion;
import io.confluent.kafka.serializers.KafkaAvroDeserializer;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import java.util.Map;

import org.apache.avro.Schema;

public class AvroDeserializerDecoder implements Decoder<byte[], Object> {
  private boolean isKeyDecoder;
  private String configurationPrefix;
  /**
   * Subclass that exposes the deserializer's protected schema registry client and subject name
   * strategies, and re-declares two inherited methods as public; each of them only delegates to
   * the parent.
   */
  public static class Deserializer extends KafkaAvroDeserializer {

    @Override
    public GenericContainerWithVersion deserializeWithSchemaAndVersion(
            String topic, boolean isKey, byte[] payload) {
      return super.deserializeWithSchemaAndVersion(topic, isKey, payload);
    }

    @Override
    public String getSubjectName(
            String topic, boolean isKey, Object value, Schema schema) {
      return super.getSubjectName(topic, isKey, value, schema);
    }

    public SchemaRegistryClient getSchemaRegistryClient() {
      return this.schemaRegistry;
    }
    public SubjectNameStrategy<Schema> getSubjectNameStrategy(boolean isKey) {
      // Returns the key or the value strategy according to the flag; the unchecked cast assumes
      // the strategy was set up for Avro schemas.
      return isKey
              ? (SubjectNameStrategy<Schema>) keySubjectNameStrategy
              : (SubjectNameStrategy<Schema>) valueSubjectNameStrategy;
    }
  }
  private final Deserializer deserializer = new Deserializer();
  private AvroFieldDecoder fieldDecoder;

  @Override
  public AvroDeserializerDecoder setIsKeyTransformer(boolean isKey) {
    this.isKeyDecoder = isKey;
    return this;
  }

  @Override
  public AvroDeserializerDecoder setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  @Override
  public Object decode(byte[] dataToDecode, EncodingExecutionContext executionContext) {
    return this.fieldDecoder.decode(this.deserializer.deserialize(
            executionContext.getTopic(),
            executionContext.getHeaders(),
            dataToDecode),
            executionContext);
  }

  @Override
  public void configure(Map<String, ?> configs) {
    // Must run first, because this call populates the schema registry client and subject name
    // strategies that are read just below.
    this.deserializer.configure(configs, this.isKeyDecoder);
    this.fieldDecoder = new AvroFieldDecoder(
            this.configurationPrefix,
            this.isKeyDecoder,
            this.deserializer.getSchemaRegistryClient(),
            this.deserializer.getSubjectNameStrategy(this.isKeyDecoder));
    this.fieldDecoder.configure(configs);
  }
}
