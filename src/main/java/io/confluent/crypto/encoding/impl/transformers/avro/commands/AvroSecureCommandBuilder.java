/*
 * Builds an AvroSecureCommand for one topic, subject and schema. The fluent setters collect those
 * values and a MetadataPolicy; build asks the policy for a MetadataProvider, then walks the
 * provider's object schema field by field. Each field resolves to at most one field command:
 * unions follow their first supported branch, nested records become a GenericRecordCommand over
 * their own field commands, and maps and arrays wrap the command for their value or element type.
 * String or bytes fields get a tokenize or encrypt command chosen from the field's metadata.
 * Fields with nothing to do produce no command.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.commands;

import io.confluent.common.config.ConfigException;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.GenericRecordCommand;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.GenericRecordListCommand;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.GenericRecordMapCommand;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.encryption.EncryptBytesCommand;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.encryption.EncryptStringCommand;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.tokenization.TokenizeStringCommand;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.utils.CommandUtil;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.MetadataPolicy;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.MetadataProvider;
import io.confluent.kafka.secured.serializers.exceptions.NotSupportedException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AvroSecureCommandBuilder {

  private static final Logger LOGGER = LoggerFactory.getLogger(AvroSecureCommandBuilder.class);

  /**
   * These stay null until set, and build passes them to the policy as given.
   */
  private String topic;
  private String subject;
  private Schema schema;
  private MetadataPolicy metadataPolicy;

  /**
   * Set topic to be used.
   * @param topic topic for the command
   * @return builder
   */
  public AvroSecureCommandBuilder withTopic(String topic) {
    this.topic = topic;
    return this;
  }

  /**
   * Set the subject for the command.
   * @param subject subject name for the command
   * @return builder
   */
  public AvroSecureCommandBuilder withSubject(String subject) {
    this.subject = subject;
    return this;

  }

  /**
   * Set the schema for the command.
   * @param schema schema to be used
   * @return builder
   */
  public AvroSecureCommandBuilder withSchema(Schema schema) {
    this.schema = schema;
    return this;

  }

  /**
   * Set metadata policy to be used.
   * @param metadataPolicy the policy to be used
   * @return builder
   */
  public AvroSecureCommandBuilder withMetadataPolicy(
      MetadataPolicy metadataPolicy) {
    this.metadataPolicy = metadataPolicy;
    return this;

  }

  public static AvroSecureCommandBuilder newBuilder() {
    return new AvroSecureCommandBuilder();
  }

  private AvroSecureCommandBuilder() {

  }

  /**
   * Return a new immutable avro Secure Command.
   * @param <T> type param
   * @return new avro secure command
   */
  public <T> AvroSecureCommand<T> build() {
    // withMetadataPolicy must be called before build, otherwise this dereferences null. The walk
    // uses the schema returned by getObjectSchema, not the schema field directly.
    MetadataProvider metadataProvider = metadataPolicy.getMetadata(topic, subject, schema);
    return new AvroSecureCommand<>(
        buildCommands(metadataProvider.getObjectSchema(), metadataProvider), metadataProvider);
  }


  /**
   * Walks the top-level fields of a record schema and concatenates the commands each one produces,
   * in field order, which is the order the macro later runs them.
   */
  private static <T> List<AbstractFieldCommand<T>> buildCommands(Schema schema,
      MetadataProvider metadataProvider) {

    List<AbstractFieldCommand<T>> genericRecordCommands = new ArrayList<>();

    List<Schema.Field> fields = schema.getFields();

    for (Schema.Field field : fields) {
      Schema fieldSchema = field.schema();
      List<AbstractFieldCommand<T>> commands =
          buildCommands(field, fieldSchema, fieldSchema.getType(), metadataProvider);
      if (!commands.isEmpty()) {
        genericRecordCommands.addAll(commands);
      }
    }

    return genericRecordCommands;
  }

  /**
   * Each case adds at most one command. The primitive case yields one or none, the container cases
   * wrap at most one, and the union case recurses once into a single branch. The map and array
   * cases rely on this when they take element 0.
   */
  private static <T> List<AbstractFieldCommand<T>> buildCommands(Schema.Field field,
      Schema fieldSchema, Schema.Type type, MetadataProvider metadataProvider) {

    List<AbstractFieldCommand<T>> genericRecordCommands = new ArrayList<>();
    switch (type) {
      case UNION:
        // Only the first branch accepted by CommandUtil.isSupportedType is used. If two branches
        // both pass, the later one is never inspected.
        fieldSchema.getTypes()
            .stream()
            .filter(subType -> CommandUtil.isSupportedType(subType.getType()))
            .findFirst()
            .ifPresent(schemaType -> {
              List<AbstractFieldCommand<T>> commands =
                  buildCommands(field, schemaType, schemaType.getType(), metadataProvider);
              if (!commands.isEmpty()) {
                genericRecordCommands.addAll(commands);
              }
            });
        break;
      case RECORD:
        // Nested fields are looked up one by one, so the record gets a command only if at least
        // one nested field needs processing.
        List<AbstractFieldCommand<T>> subCommands = buildCommands(fieldSchema, metadataProvider);
        if (!subCommands.isEmpty()) {
          genericRecordCommands.add(new GenericRecordCommand<>(field, subCommands));
        }
        break;
      case MAP:
        Schema valueType = fieldSchema.getValueType();
        // The value-type command is built against the enclosing map field, so that field's
        // metadata governs the map's values.
        List<AbstractFieldCommand<T>> mapCommands = buildCommands(field, valueType,
            valueType.getType(), metadataProvider);
        if (!mapCommands.isEmpty()) {
          genericRecordCommands.add(new GenericRecordMapCommand<>(field, mapCommands.get(0)));
        }
        break;
      case ARRAY:
        Schema arrayType = fieldSchema.getElementType();
        // The element command is likewise built against the enclosing array field and its
        // metadata.
        List<AbstractFieldCommand<T>> arrayCommands = buildCommands(field,
            arrayType, arrayType.getType(), metadataProvider);
        if (!arrayCommands.isEmpty()) {
          genericRecordCommands.add(new GenericRecordListCommand<>(field, arrayCommands.get(0)));
        }
        break;

      default:
        // Every other type, including enums and numbers, lands here and is filtered by
        // getPrimitiveCommand using the field's own metadata.
        AbstractFieldCommand<T> command = getPrimitiveCommand(field, fieldSchema,
            metadataProvider.getMetadata(field));
        if (command != null) {
          genericRecordCommands.add(command);
        }
        break;

    }
    return genericRecordCommands;

  }


  private static <T> AbstractFieldCommand<T> getPrimitiveCommand(Schema.Field field,
      Schema fieldSchema, Map<String, Object> properties) {

    // No metadata, or an empty map, means the field is left as is.
    if (properties == null || properties.isEmpty()) {
      return null;
    }

    switch (fieldSchema.getType()) {
      case BYTES:
        return getBytesCommand(field, properties);
      case STRING:
        return getStringCommand(field, properties);
      default:
        // A field that is neither string nor bytes but carries metadata is skipped with only a
        // debug log, not an error.
        LOGGER.debug("Unsupported type '{}' for field '{}'.", fieldSchema.getType(), field.name());
    }
    return null;
  }

  private static <T> AbstractFieldCommand<T> getStringCommand(Schema.Field field,
      Map<String, Object> properties) {
    // tokenize is checked first, so a field whose metadata holds both tokenize and encrypt is only
    // tokenized. The key's presence alone decides this, whatever its value.
    if (properties.containsKey("tokenize")) {
      Map<String, Object> tokenProperties = CommandUtil.getTokenizeProperties(properties);
      if (tokenProperties == null) {
        // Asking for an operation without usable settings fails the build with a ConfigException
        // naming the field, rather than skipping the field.
        throw new ConfigException("tokenize", null,
            "No configuration specified for field " + field.name());
      }
      return new TokenizeStringCommand<>(tokenProperties, field);
    } else if (properties.containsKey("encrypt")) {
      Map<String, Object> encryptionProperties = CommandUtil.getEncryptionProperties(properties);

      if (encryptionProperties == null) {
        throw new ConfigException("encrypt", null,
            "No configuration specified for field " + field.name());
      }
      return new EncryptStringCommand<>(encryptionProperties, field);
    }

    return null;
  }

  private static <T> AbstractFieldCommand<T> getBytesCommand(Schema.Field field,
      Map<String, Object> properties) {
    if (properties.containsKey("tokenize")) {
      // Bytes fields cannot be tokenized, and asking for it aborts the build.
      throw new NotSupportedException(field.name());
    } else if (properties.containsKey("encrypt")) {
      Map<String, Object> encryptionProperties = CommandUtil.getEncryptionProperties(properties);

      if (encryptionProperties == null) {
        throw new ConfigException("encrypt", null,
            "No configuration specified for field " + field.name());
      }
      return new EncryptBytesCommand<>(encryptionProperties, field);
    }

    return null;
  }

}
