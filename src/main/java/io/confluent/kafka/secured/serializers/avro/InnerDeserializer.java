/*
 * Contract for a Kafka deserializer that also exposes the Schema Registry client and key or value
 * subject name strategy it uses. AvroDeserializer reads both when it builds its field decoder.
 */
package io.confluent.kafka.secured.serializers.avro;

import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import org.apache.avro.Schema;
import org.apache.kafka.common.serialization.Deserializer;

public interface InnerDeserializer<T> extends Deserializer<T> {

  public String getSubjectName(String topic, boolean isKey, Object data, Schema schema);

  public SchemaRegistryClient getSchemaRegistryClient();

  public SubjectNameStrategy<Schema> getSubjectNameStrategy(boolean isKey);

}
