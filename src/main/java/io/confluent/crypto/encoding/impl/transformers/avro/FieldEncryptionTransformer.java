/*
 * Runs field-level secure processing on Avro records. transform wraps the record, derives its
 * schema and subject, then fetches an AvroSecureCommand from a per-instance cache or builds one.
 * It executes the command either on the wrapper itself or on a deep copy. As with decryption, the
 * setters or configure must supply the subject strategy and metadata policy before transform runs.
 * The command's return value is ignored, and the caller gets the record inside the processed
 * wrapper.
 */
package io.confluent.crypto.encoding.impl.transformers.avro;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.Transformer;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.AvroCommandCache;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.AvroSecureCommand;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.AvroSecureCommandBuilder;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.GenericRecordWrapper;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.ObjectWrapper;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.ReflectionWrapper;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.MetadataPolicy;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl.EmbeddedPolicy;
import io.confluent.kafka.secured.serializers.utils.ConfigUtils;
import io.confluent.kafka.serializers.AvroSchemaUtils;
import io.confluent.kafka.serializers.subject.TopicNameStrategy;
import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.generic.GenericRecord;
import org.apache.kafka.common.header.Headers;

public class FieldEncryptionTransformer<T>
  implements Transformer<T, T> {

  /**
   * Keyed through getOrCreate by subject and key flag, with the schema passed along. Header data
   * plays no part, unlike the decryption path.
   */
  private final AvroCommandCache<T, AvroSecureCommand<T>> commandCache =
    new AvroCommandCache();
  private MetadataPolicy metaDataPolicy;
  /**
   * False by default, so the command alters the caller's record in place.
   */
  private boolean copyRequired;
  private boolean isKey;
  private SubjectNameStrategy<Schema> subjectNameStrategy;

  public FieldEncryptionTransformer<T> setSubjectNameStrategy(
      SubjectNameStrategy<Schema> subjectNameStrategy) {
    this.subjectNameStrategy = subjectNameStrategy;
    return this;
  }

  public FieldEncryptionTransformer<T> setMetaDataPolicy(
    MetadataPolicy metaDataPolicy) {
    this.metaDataPolicy = metaDataPolicy;
    return this;
  }

  /**
   * When set, fields are processed on a copy of the record instead of the original record.
   */
  public FieldEncryptionTransformer<T> setCopyRequired(boolean copyRequired) {
    this.copyRequired = copyRequired;
    return this;
  }

  @Override
  public FieldEncryptionTransformer<T> setIsKeyTransformer(boolean key) {
    isKey = key;
    return this;
  }

  @Override
  public void configure(Map<String, ?> config) {
    // Only strategy or policy left unset by the setters is resolved here: from configured class
    // names, otherwise TopicNameStrategy and EmbeddedPolicy.
    if (this.subjectNameStrategy == null) {
      if (config.get("subject.name.strategy.class") != null) {
        this.subjectNameStrategy = ConfigUtils.instantiate(SubjectNameStrategy.class,
            "subject.name.strategy", config);
      } else {
        this.subjectNameStrategy = (SubjectNameStrategy) new TopicNameStrategy();
      }
    }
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
    if (record == null) {
      return null;
    }

    // When the policy disables field processing, the original record is returned without wrapping,
    // copying or command creation.
    if (metaDataPolicy.disableFieldsProcessing()) {
      return record;
    }

    // Generic records get the generic wrapper; any other type, including specific records, goes
    // through reflection.
    ObjectWrapper<T> objectWrapper = record instanceof GenericRecord ?
      new GenericRecordWrapper((GenericRecord) record) :
      new ReflectionWrapper(record);

    // build encrypt command
    Schema schema = record instanceof GenericContainer ? ((GenericContainer)record).getSchema() :
        AvroSchemaUtils.getSchema(record, true);
    // With the default strategy, topic "payments" on a key transformer yields subject
    // "payments-key".
    final String subject = subjectNameStrategy.subjectName(topic, isKey, schema);

    // The builder runs only when the cache creates a new entry; unlike decryption, the command
    // never sees headers.
    AvroSecureCommand<T> cmd = commandCache.getOrCreate(subject, isKey,
          () -> AvroSecureCommandBuilder.newBuilder()
            .withMetadataPolicy(metaDataPolicy)
            .withSchema(schema).withSubject(subject)
            .withTopic(topic).build(), schema);

    // Check if FieldEncryption is required to operate on a deep copy of data object
    ObjectWrapper<T> recordToProcess = (this.copyRequired) ?
      objectWrapper.copy(schema) : objectWrapper;

    // Execute field encryption on object
    cmd.execute(recordToProcess, executionContext);

    // Return processed data object
    return recordToProcess.getRecord();
  }
}
