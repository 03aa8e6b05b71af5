/*
 * Builds an AvroUnsecureCommand. The fluent setters gather topic, subject, schema, headers and a
 * MetadataPolicy, and build gets a MetadataProvider from the policy, passing the headers as well,
 * then walks its object schema. Unlike the secure builder, the recursive helpers append to a
 * shared list passed down instead of returning lists, and string or bytes fields get detokenize or
 * decrypt commands. Missing settings make a field silently skipped here instead of failing the
 * build, and a tokenize value of Boolean false turns detokenization off for that field.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.commands;

import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.GenericRecordCommand;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.GenericRecordListCommand;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.GenericRecordMapCommand;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.encryption.DecryptBytesCommand;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.encryption.DecryptStringCommand;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.tokenization.DetokenizeStringCommand;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.utils.CommandUtil;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.MetadataPolicy;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.MetadataProvider;
import io.confluent.kafka.secured.serializers.exceptions.NotSupportedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.Schema.Field;
import org.apache.kafka.common.header.Headers;

public class AvroUnsecureCommandBuilder {


  private String topic;
  private String subject;
  private Schema schema;
  private MetadataPolicy metadataPolicy;
  /**
   * Headers are the only extra input compared with the secure builder. They are passed to the
   * policy, and are null if withHeaders was never called.
   */
  private Headers headers;


  /**
   * Set the topic for the command.
   * @param topic topic for the command
   * @return builder
   */
  public AvroUnsecureCommandBuilder withTopic(String topic) {
    this.topic = topic;
    return this;
  }

  /**
   * Set the subject for the  command.
   * @param subject subject of the command
   * @return command builder
   */
  public AvroUnsecureCommandBuilder withSubject(String subject) {
    this.subject = subject;
    return this;

  }

  /**
   * Set the schema for the command.
   * @param schema schema to be used
   * @return builder
   */
  public AvroUnsecureCommandBuilder withSchema(Schema schema) {
    this.schema = schema;
    return this;

  }

  /**
   * Set the metadata to be used for the command.
   * @param metadataPolicy metadata policy
   * @return command builder
   */
  public AvroUnsecureCommandBuilder withMetadataPolicy(
      MetadataPolicy metadataPolicy) {
    this.metadataPolicy = metadataPolicy;
    return this;

  }

  /**
   * Set the headers for the command.
   * @param headers headers for the commands
   * @return command builder
   */
  public AvroUnsecureCommandBuilder withHeaders(Headers headers) {
    this.headers = headers;
    return this;

  }

  public static AvroUnsecureCommandBuilder newBuilder() {
    return new AvroUnsecureCommandBuilder();
  }

  private AvroUnsecureCommandBuilder() {

  }

  /**
   * Return a new immutable avro unsecure command.
   * @return avro unsecure command
   */
  public <T> AvroUnsecureCommand<T> build() {
    // As in the secure builder, withMetadataPolicy is required before build, or this throws
    // NullPointerException.
    MetadataProvider metadataProvider =
        metadataPolicy.getMetadata(topic, headers, subject, schema);
    return new AvroUnsecureCommand<T>(
        buildCommands(metadataProvider.getObjectSchema(), metadataProvider), metadataProvider);
  }

  /**
   * Collects the commands of all top-level fields into one list, in field order.
   */
  private static <T> List<AbstractFieldCommand<T>> buildCommands(Schema schema,
      MetadataProvider metadataProvider) {

    List<AbstractFieldCommand<T>> genericRecordCommands = new ArrayList<>();

    List<Schema.Field> fields = schema.getFields();
    fields.forEach(field -> {
      Schema fieldSchema = field.schema();
      buildCommands(genericRecordCommands, field, fieldSchema, metadataProvider);
    });

    return genericRecordCommands;

  }

  private static <T> void buildCommands(List<AbstractFieldCommand<T>> genericRecordCommands,
      Field field, Schema fieldSchema, MetadataProvider metadataProvider) {
    // Each call appends at most one command to the given list: each handler adds one or none, and
    // a union recurses once into a single branch. Types other than the six listed add nothing.
    switch (fieldSchema.getType()) {
      case UNION:
        handleUnion(genericRecordCommands, field, fieldSchema, metadataProvider);
        break;
      case RECORD:
        handleRecord(genericRecordCommands, field, fieldSchema, metadataProvider);
        break;

      case MAP:
        handleMap(genericRecordCommands, field, fieldSchema, metadataProvider);
        break;

      case ARRAY:
        handleArray(genericRecordCommands, field, fieldSchema, metadataProvider);
        break;

      case BYTES:
        handleBytes(genericRecordCommands, field, metadataProvider);
        break;

      case STRING:
        handleString(genericRecordCommands, field, metadataProvider);
        break;

      default:
        break;
    }
  }

  private static <T> void handleUnion(List<AbstractFieldCommand<T>> genericRecordCommands,
      Field field, Schema fieldSchema, MetadataProvider metadataProvider) {
    // Picks the first branch that CommandUtil.isSupportedType accepts and recurses into it with
    // the same target list. Later branches that also pass are ignored.
    fieldSchema.getTypes()
        .stream()
        .filter(subType -> CommandUtil.isSupportedType(subType.getType()))
        .findFirst()
        .ifPresent(schemaType -> {
          buildCommands(genericRecordCommands, field, schemaType, metadataProvider);
        });
  }

  private static <T> void handleString(List<AbstractFieldCommand<T>> genericRecordCommands,
      Field field, MetadataProvider metadataProvider) {
    Map<String, Object> properties = metadataProvider.getMetadata(field);
    // A field without metadata is left as read.
    if (properties == null) {
      return;
    }
    if (properties.containsKey("tokenize")) {
      Object props = properties.get("tokenize");
      // Only a Boolean false disables detokenizing. Boolean true or any non-Boolean value, such as
      // a settings map, goes on to the property lookup.
      if (props instanceof Boolean) {
        Boolean shouldTokenize = (Boolean) props;
        if (!shouldTokenize) {
          return;
        }
      }
      Map<String, Object> tokenProperties = CommandUtil.getTokenizeProperties(properties);

      // When no tokenization settings are found, the field is skipped rather than rejected, unlike
      // the secure builder, which throws.
      if (tokenProperties == null) {
        return;
      }
      // The detokenize command receives only the field. The settings map is used here just to
      // confirm that tokenization was configured.
      genericRecordCommands.add(new DetokenizeStringCommand<>(field));
    } else if (properties.containsKey("encrypt")) {
      Map<String, Object> decryptionProperties = CommandUtil.getEncryptionProperties(properties);

      if (decryptionProperties == null) {
        return;
      }
      genericRecordCommands.add(new DecryptStringCommand<>(decryptionProperties, field));
    }
  }

  private static <T> void handleBytes(List<AbstractFieldCommand<T>> genericRecordCommands,
      Field field, MetadataProvider metadataProvider) {
    Map<String, Object> properties = metadataProvider.getMetadata(field);
    if (properties == null) {
      return;
    }
    if (properties.containsKey("tokenize")) {
      // Bytes tokenization is rejected here too, even though other missing settings in this
      // builder are only skipped.
      throw new NotSupportedException(field.name());
    } else if (properties.containsKey("encrypt")) {
      Map<String, Object> decryptionProperties = CommandUtil.getEncryptionProperties(properties);

      if (decryptionProperties == null) {
        return;
      }
      genericRecordCommands.add(new DecryptBytesCommand<>(decryptionProperties, field));
    }
  }

  private static <T> void handleArray(List<AbstractFieldCommand<T>> genericRecordCommands,
      Field field, Schema fieldSchema, MetadataProvider metadataProvider) {
    Schema arrayType = fieldSchema.getElementType();
    // A separate list is used so the element command can be picked out and wrapped, instead of
    // being added to the caller's list directly. It holds at most one command, built against the
    // enclosing array field.
    List<AbstractFieldCommand<T>> commandList = new ArrayList<>();
    buildCommands(commandList, field, arrayType, metadataProvider);
    if (!commandList.isEmpty()) {
      genericRecordCommands.add(new GenericRecordListCommand<>(field, commandList.get(0)));
    }
  }

  private static <T> void handleMap(List<AbstractFieldCommand<T>> genericRecordCommands,
      Field field, Schema fieldSchema, MetadataProvider metadataProvider) {
    Schema valueType = fieldSchema.getValueType();
    List<AbstractFieldCommand<T>> commandList = new ArrayList<>();
    // Same pattern for map values: the single value command, built against the map field, is
    // wrapped in a GenericRecordMapCommand for that field.
    buildCommands(commandList, field, valueType, metadataProvider);
    if (!commandList.isEmpty()) {
      genericRecordCommands.add(new GenericRecordMapCommand<>(field, commandList.get(0)));
    }
  }

  private static <T> void handleRecord(List<AbstractFieldCommand<T>> genericRecordCommands,
      Field field, Schema fieldSchema, MetadataProvider metadataProvider) {
    // Nested fields are walked with a fresh list, and the record command is added only if some
    // nested field produced a command.
    List<AbstractFieldCommand<T>> recordCommands = buildCommands(fieldSchema, metadataProvider);
    if (!recordCommands.isEmpty()) {
      genericRecordCommands.add(new GenericRecordCommand<T>(field, recordCommands));
    }
  }

}
