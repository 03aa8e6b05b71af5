/*
 * Encodes Avro data by running a single field-encryption stage, with the serialization types fixed
 * to Avro. The stage is built at configure time from the constructor's registry client, subject
 * name strategy and key flag.
 */
package io.confluent.crypto.encoding.impl;

import io.confluent.crypto.encoding.Transformer;
import io.confluent.crypto.encoding.impl.transformers.avro.FieldEncryptionTransformer;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.MetadataPolicyFactory;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.secured.serializers.SerializationTypes;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;

public class AvroFieldEncoder extends AbstractEncoder<Object, Object> {
  final SchemaRegistryClient schemaRegistryClient;
  final SubjectNameStrategy<Schema> schemaSubjectNameStrategy;


  public AvroFieldEncoder(
      String configurationPrefix,
      boolean isKeyEncoder,
      SchemaRegistryClient schemaRegistryClient,
      SubjectNameStrategy<Schema> schemaSubjectNameStrategy) {
    super(configurationPrefix, isKeyEncoder, SerializationTypes.AVRO);
    this.schemaRegistryClient = schemaRegistryClient;
    this.schemaSubjectNameStrategy = schemaSubjectNameStrategy;
  }

  @Override
  protected List<Transformer<Object, Object>> getTransformers(Map<String, ?> map) {
    // Reads "encryption.value.immutable" through this encoder's configuration prefix. It defaults
    // to false; when it is true the stage is told a copy is required, so the caller's original
    // object is preserved.
    AvroEncoderConfig config = new AvroEncoderConfig(map, getConfigurationPrefix());
    List<Transformer<Object, Object>> transformers = new ArrayList<>();
    // Runs inside configure and reads the key flag and prefix, so setIsKeyTransformer and
    // setConfigurationPrefix must be called before configure.
    transformers.add(new FieldEncryptionTransformer()
        .setSubjectNameStrategy(schemaSubjectNameStrategy)
        .setMetaDataPolicy(MetadataPolicyFactory.getPolicy(map, schemaRegistryClient))
        .setIsKeyTransformer(this.isKeyEncoder())
        .setCopyRequired(config.getPreserveOriginalValue()));
    return transformers;
  }
}
