/*
 * Secured deserializer for generic Avro data. Its factory method wraps a KafkaAvroDeserializer
 * subclass in AvroDeserializer, together with the inherited encryption and tokenization. The
 * nested class exposes inherited registry and subject-naming state through InnerDeserializer.
 */
package io.confluent.kafka.secured.serializers.avro;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.serializers.KafkaAvroDeserializer;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import org.apache.avro.Schema;
import org.apache.kafka.common.serialization.Deserializer;

public class SecuredKafkaAvroDeserializer
    extends AbstractSecuredGenericAvroDeserializer<Object> {

  /**
   * Also created by the reflection and specific deserializers as a side instance that answers
   * their registry and subject-name calls.
   */
  public static class DefaultInnerDeserializer extends KafkaAvroDeserializer implements InnerDeserializer<Object> {
    public DefaultInnerDeserializer() {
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
      // isKey picks the key or value strategy field. Raw casts adapt it to the Schema-typed
      // strategy the interface returns.
      return isKey ? (SubjectNameStrategy) keySubjectNameStrategy : (SubjectNameStrategy) valueSubjectNameStrategy;
    }

  }

  @Override
  protected Deserializer<Object> getInnerDeserializer(String configurationPrefix) {
    // Every call builds a new inner deserializer and a new wrapper around it.
    return new AvroDeserializer<Object>(configurationPrefix, getEncryption(), getTokenization(), new DefaultInnerDeserializer());
  }
}
