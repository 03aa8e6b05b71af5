/*
 * Runs field-level unsecure processing on Avro records. transform wraps the record, derives its
 * Avro schema and subject name, then fetches an AvroUnsecureCommand from a per-instance cache or
 * builds one, and executes it against the wrapper. The subject strategy and metadata policy come
 * from the setters or from configure, so one of the two must supply both before transform is
 * called. Otherwise transform dereferences a null field. Unlike the encryption transformer, it
 * also accepts versioned containers, and it returns whatever record the command's result wrapper
 * holds.
 */
package io.confluent.crypto.encoding.impl.transformers.avro;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.Transformer;
import io.confluent.crypto.encoding.impl.transformers.avro.classifications.impl.AbstractClassification;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.AvroCommandCache;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.AvroUnsecureCommand;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.AvroUnsecureCommandBuilder;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.ContainerWrapper;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.GenericRecordWrapper;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.ObjectWrapper;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.ReflectionWrapper;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.MetadataPolicy;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl.EmbeddedPolicy;
import io.confluent.kafka.secured.serializers.utils.ConfigUtils;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;
import io.confluent.kafka.serializers.AvroSchemaUtils;
import io.confluent.kafka.serializers.GenericContainerWithVersion;
import io.confluent.kafka.serializers.subject.TopicNameStrategy;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.common.header.Headers;

public class FieldDecryptionTransformer<T>
    implements Transformer<T, T> {

  /**
   * Lives as long as this transformer, so records with the same subject and key flag can reuse a
   * command instead of rebuilding it for each record.
   */
  private final AvroCommandCache<T, AvroUnsecureCommand<T>> commandCache =
      new AvroCommandCache();
  private MetadataPolicy metaDataPolicy;
  private boolean isKey;
  private SubjectNameStrategy<Schema> subjectNameStrategy;

  public FieldDecryptionTransformer<T> setSubjectNameStrategy(
          SubjectNameStrategy<Schema> subjectNameStrategy) {
    this.subjectNameStrategy = subjectNameStrategy;
    return this;
  }

  public FieldDecryptionTransformer<T> setMetaDataPolicy(MetadataPolicy metaDataPolicy) {
    this.metaDataPolicy = metaDataPolicy;
    return this;
  }

  @Override
  public FieldDecryptionTransformer<T> setIsKeyTransformer(boolean key) {
    isKey = key;
    return this;
  }

  @Override
  public void configure(Map<String, ?> config) {
    // Values already supplied through the setters win; configure only fills the gaps. A configured
    // strategy class is instantiated through ConfigUtils, otherwise topic-based naming is used.
    if (this.subjectNameStrategy == null) {
      if (config.get("subject.name.strategy.class") != null) {
        this.subjectNameStrategy = ConfigUtils.instantiate(SubjectNameStrategy.class,
            "subject.name.strategy", config);
      } else {
        this.subjectNameStrategy = (SubjectNameStrategy) new TopicNameStrategy();
      }
    }

    // Without a configured policy class, the policy defaults to EmbeddedPolicy.
    if (this.metaDataPolicy == null) {
      if (config.get("metadata.policy.class") != null) {
        this.metaDataPolicy = ConfigUtils.instantiate(MetadataPolicy.class,
            "metadata.policy.class", config);
      } else {
        this.metaDataPolicy = new EmbeddedPolicy();
      }
    }
  }

  @Override
  public T transform(String topic, Headers headers,
                     T record, EncodingExecutionContext executionContext) {
    // A null record passes through as null, before any schema lookup or cache access.
    if (record == null) {
      return null;
    }

    // When the policy turns off field processing, the record comes back untouched and no command
    // is built or cached.
    if (metaDataPolicy.disableFieldsProcessing()) {
      return record;
    }

    ObjectWrapper<T> objectWrapper = getWrapper(record);

    // build decrypt command
    Schema schema = getSchema(record);
    // The subject depends on topic, key flag and schema; with the default TopicNameStrategy, topic
    // "orders" on a value transformer gives "orders-value".
    final String subject = subjectNameStrategy.subjectName(topic, isKey, schema);

    // The builder lambda runs only when the cache produces a new command. The schema and the
    // header strings for metadata and classifications are also handed to the cache. Both strings
    // are null when there are no headers.
    AvroUnsecureCommand<T> cmd = commandCache.getOrCreate(subject, isKey,
          () -> AvroUnsecureCommandBuilder.newBuilder()
              .withHeaders(headers).withSchema(schema)
              .withTopic(topic).withMetadataPolicy(metaDataPolicy)
              .withSubject(subject)
              .build(),
          schema,
          headers == null ? null
              : HeadersUtils.getString(headers, MetadataPolicy.METADATA_HEADER_KEY),
          headers == null ? null
              : HeadersUtils.getString(headers, AbstractClassification.CLASSIFICATIONS_KEY));
    // Returns the record held by the wrapper the command gives back, rather than the input record.
    return cmd.execute(objectWrapper, executionContext).getRecord();
  }

  /**
   * Versioned containers are checked first and get their own wrapper. Generic records use the
   * generic wrapper, and every other type falls back to reflection.
   */
  protected ObjectWrapper<T> getWrapper(T record) {
    if (record instanceof GenericContainerWithVersion) {
      return (ObjectWrapper) new ContainerWrapper(
              (GenericContainerWithVersion) record);
    } else {
      return record instanceof GenericRecord
          ? new GenericRecordWrapper((GenericRecord) record) :
          new ReflectionWrapper(record);
    }
  }

  /**
   * Takes the schema from the container inside a versioned wrapper, from the record itself for
   * GenericContainer, and otherwise derives it from the object through AvroSchemaUtils.
   */
  protected Schema getSchema(T record) {
    if (record instanceof GenericContainerWithVersion) {
      return ((GenericContainerWithVersion) record).container().getSchema();
    } else {
      return record instanceof GenericContainer
          ? ((GenericContainer)record).getSchema() :
          AvroSchemaUtils.getSchema(record, true);
    }
  }
}
