/*
 * Secured deserializer that produces instances of one given class through Avro reflection. Its
 * inner ReflectionDeserializer decodes with ReflectionAvroDeserializer but forwards registry and
 * subject-name calls to a separate DefaultInnerDeserializer. Both therefore receive the same
 * settings in its configure. AvroDeserializer then builds its decoder from that side instance's
 * client and strategy.
 */
package io.confluent.kafka.secured.serializers.avro;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;
import io.confluent.kafka.streams.serdes.avro.ReflectionAvroDeserializer;

import java.util.Map;

import org.apache.avro.Schema;
import org.apache.kafka.common.serialization.Deserializer;

public class SecuredReflectionAvroDeserializer<T>
    extends AbstractSecuredGenericAvroDeserializer<T> {

  /**
   * Target class passed to every ReflectionDeserializer this class creates.
   */
  private final Class<T> tClass;

  private static class ReflectionDeserializer<T> extends ReflectionAvroDeserializer<T> implements InnerDeserializer<T> {

    /**
     * Separate instance used only to answer the three InnerDeserializer getters. It does no
     * decoding.
     */
    private final SecuredKafkaAvroDeserializer.DefaultInnerDeserializer defaultDeserializer =
        new SecuredKafkaAvroDeserializer.DefaultInnerDeserializer();

    public ReflectionDeserializer(Class<T> type) {
      super(type);
    }

    @Override
    public void configure(final Map<String, ?> deserializerConfig, final boolean isDeserializerForRecordKeys) {
      super.configure(deserializerConfig, isDeserializerForRecordKeys);
      // AvroDeserializer reads the registry client and strategy from this side instance right
      // after this method returns, so it must be configured here as well.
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

  public SecuredReflectionAvroDeserializer(Class<T> tClass) {
    this.tClass = tClass;
  }

  @Override
  protected Deserializer<T> getInnerDeserializer(String configurationPrefix) {
    // Each call builds a new reflection deserializer for tClass inside a new wrapper.
    return new AvroDeserializer<T>(configurationPrefix, getEncryption(), getTokenization(),
        new ReflectionDeserializer<T>(tClass));
  }
}
