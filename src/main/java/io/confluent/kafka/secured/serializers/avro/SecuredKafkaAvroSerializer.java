/*
 * Secured serializer for generic Avro data. Its factory method wraps a KafkaAvroSerializer
 * subclass in AvroSerializer with the inherited encryption and tokenization. The nested class
 * surfaces inherited registry and subject-naming state through InnerSerializer.
 */
package io.confluent.kafka.secured.serializers.avro;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.serializers.KafkaAvroSerializer;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import org.apache.avro.Schema;
import org.apache.kafka.common.serialization.Serializer;

public class SecuredKafkaAvroSerializer
    extends AbstractSecuredGenericAvroSerializer<Object> {

  /**
   * Also created by the reflection and specific serializers as a side instance for registry and
   * subject-name calls.
   */
  public static class DefaultInnerSerializer extends KafkaAvroSerializer implements InnerSerializer<Object> {
    public DefaultInnerSerializer() {
    }

    @Override
    public String getSubjectName(String topic, boolean isKey, Object data, Schema schema) {
      return super.getSubjectName(topic, isKey, data, schema);
    }

    @Override
    public SchemaRegistryClient getSchemaRegistryClient() {
      return this.schemaRegistry;
    }

    @Override
    public SubjectNameStrategy<Schema> getSubjectNameStrategy(boolean isKey) {
      // isKey picks the key or value strategy field. Raw casts fit it to the Schema-typed return.
      return isKey ? (SubjectNameStrategy) keySubjectNameStrategy : (SubjectNameStrategy) valueSubjectNameStrategy;
    }

  }

  @Override
  protected Serializer<Object> getInnerSerializer(String configurationPrefix) {
    // Every call builds a new inner serializer and wrapper.
    return new AvroSerializer<Object>(configurationPrefix, getEncryption(), getTokenization(), new DefaultInnerSerializer());
  }

}
