/*
 * Secured serializer for generated Avro SpecificRecord types. Its inner SpecificSerializer writes
 * bytes with SpecificAvroSerializer but forwards registry and subject-name calls to a separate
 * DefaultInnerSerializer, configured alongside it with the same settings. AvroSerializer builds
 * its field encoder from that side instance's client and strategy.
 */
package io.confluent.kafka.secured.serializers.avro;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;
import io.confluent.kafka.streams.serdes.avro.SpecificAvroSerializer;

import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.specific.SpecificRecord;
import org.apache.kafka.common.serialization.Serializer;

public class SecuredSpecificAvroSerializer<T extends SpecificRecord>
    extends AbstractSecuredGenericAvroSerializer<T> {

  private static class SpecificSerializer<T extends SpecificRecord> extends SpecificAvroSerializer<T> implements InnerSerializer<T> {

    /**
     * Side instance that only answers the InnerSerializer getters. It writes no bytes.
     */
    private final SecuredKafkaAvroSerializer.DefaultInnerSerializer ser =
        new SecuredKafkaAvroSerializer.DefaultInnerSerializer();

    @Override
    public void configure(final Map<String, ?> serializerConfig, final boolean isSerializerForRecordKeys) {
      super.configure(serializerConfig, isSerializerForRecordKeys);
      // AvroSerializer reads the registry client and strategy from this instance right after this
      // returns, so it must be configured here too.
      ser.configure(serializerConfig, isSerializerForRecordKeys);
    }

    @Override
    public String getSubjectName(final String topic, final boolean isKey, final Object data, final Schema schema) {
      return ser.getSubjectName(topic, isKey, data, schema);
    }

    @Override
    public SchemaRegistryClient getSchemaRegistryClient() {
      return ser.getSchemaRegistryClient();
    }

    @Override
    public SubjectNameStrategy<Schema> getSubjectNameStrategy(final boolean isKey) {
      return ser.getSubjectNameStrategy(isKey);
    }
  }

  @Override
  protected Serializer<T> getInnerSerializer(String configurationPrefix) {
    // Each call builds a new specific serializer inside a new wrapper with the inherited
    // encryption and tokenization.
    return new AvroSerializer<T>(configurationPrefix, getEncryption(), getTokenization(),
        new SpecificSerializer<T>());
  }
}
