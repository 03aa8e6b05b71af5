/*
 * Decodes Avro data by running a single field-decryption stage. The stage is built at configure
 * time from the schema registry client, subject name strategy and key flag given to the
 * constructor.
 */
package io.confluent.crypto.encoding.impl;

import io.confluent.crypto.encoding.Transformer;
import io.confluent.crypto.encoding.impl.transformers.avro.FieldDecryptionTransformer;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.MetadataPolicyFactory;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;

public class AvroFieldDecoder extends AbstractDecoder<Object, Object> {
  /**
   * Used only to build the stage; the registry client goes to the metadata policy factory, not to
   * the stage itself.
   */
  final SchemaRegistryClient schemaRegistryClient;
  final SubjectNameStrategy<Schema> schemaSubjectNameStrategy;

  public AvroFieldDecoder(String configurationPrefix, boolean isKeyDecoder,
      SchemaRegistryClient schemaRegistryClient,
      SubjectNameStrategy<Schema> schemaSubjectNameStrategy) {
    super(configurationPrefix, isKeyDecoder);
    this.schemaRegistryClient = schemaRegistryClient;
    this.schemaSubjectNameStrategy = schemaSubjectNameStrategy;
  }

  @Override
  protected List<Transformer<Object, Object>> getTransformers(Map<String, ?> map) {
    List<Transformer<Object, Object>> transformers = new ArrayList<>();
    // The metadata policy is chosen from the configuration map each time configure runs. The base
    // class then configures the stage again with the same map.
    transformers.add((new FieldDecryptionTransformer())
        .setSubjectNameStrategy(schemaSubjectNameStrategy)
        .setMetaDataPolicy(MetadataPolicyFactory.getPolicy(map, schemaRegistryClient))
        .setIsKeyTransformer(this.isKeyDecoder()));
    return transformers;
  }
}
