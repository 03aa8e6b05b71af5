/*
 * Secured deserializer for generated Avro SpecificRecord types. Its inner SpecificDeserializer
 * decodes with SpecificAvroDeserializer but forwards registry and subject-name calls to a separate
 * DefaultInnerDeserializer, which its configure sets up with the same settings. AvroDeserializer
 * then builds its field decoder from that side instance's client and strategy.
 */
package io.confluent.kafka.secured.serializers.avro;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;
import io.confluent.kafka.streams.serdes.avro.SpecificAvroDeserializer;

import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.specific.SpecificRecord;
import org.apache.kafka.common.serialization.Deserializer;

public class SecuredSpecificAvroDeserializer<T extends SpecificRecord>
    extends AbstractSecuredGenericAvroDeserializer<T>  {

  private static class SpecificDeserializer<T extends SpecificRecord> extends SpecificAvroDeserializer<T> implements InnerDeserializer<T> {

    /**
     * Side instance that only answers the three InnerDeserializer getters. It decodes nothing.
     */
    private final SecuredKafkaAvroDeserializer.DefaultInnerDeserializer defaultDeserializer =
        new SecuredKafkaAvroDeserializer.DefaultInnerDeserializer();

    @Override
    public void configure(final Map<String, ?> deserializerConfig, final boolean isDeserializerForRecordKeys) {
      super.configure(deserializerConfig, isDeserializerForRecordKeys);
      // AvroDeserializer reads the registry client and strategy from this side instance right
      // after this method, so it must be configured here as well.
      defaultDeserializer.configure(deserializerConfig, isDeserializerForRecordKeys);
    }

    @Override
    public String getSubjectName(final String topic, final boolean isKey, final Object data, final Schema schema) {
      return defaultDeserializer.getSubjectName(topic, isKey, data, schema);
    }

    @Override
    public SchemaRegistryClient getSchemaRegistryClient() {
      return defaultDeserializer.getSchemaRegistryClient();
    }

    @Override
    public SubjectNameStrategy<Schema> getSubjectNameStrategy(final boolean isKey) {
      return defaultDeserializer.getSubjectNameStrategy(isKey);
    }
  }

  @Override
  protected Deserializer<T> getInnerDeserializer(String configurationPrefix) {
    // Each call builds a new specific deserializer inside a new wrapper with the inherited
    // encryption and tokenization.
    return new AvroDeserializer<T>(configurationPrefix, getEncryption(), getTokenization(),
        new SpecificDeserializer<T>());
  }
}
