/*
 * Applies a list of field commands to one nested record value. The value is wrapped so each
 * sub-command can read and write its fields by name, and then the same object is returned rather
 * than a new one.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.commands.impl;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.AbstractFieldCommand;

import java.util.List;
import java.util.Objects;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericRecord;

public class GenericRecordCommand<T> extends AbstractFieldCommand<T> {

  private final List<AbstractFieldCommand<T>> subCommands;

  public GenericRecordCommand(
      final Schema.Field field,
      final List<AbstractFieldCommand<T>> subCommands) {
    super(field);
    Objects.requireNonNull(subCommands);
    this.subCommands = subCommands;
  }

  @Override
  public Object processValue(final Object value, final EncodingExecutionContext executionContext) {
    // Avro GenericRecords get a name-based wrapper; any other object falls back to reflective
    // field access on its declared fields.
    final ObjectWrapper record = (value instanceof GenericRecord)
        ? new GenericRecordWrapper<>((GenericRecord) value)
        : new ReflectionWrapper<>(value);
    // Sub-commands run in list order and all share this one wrapper.
    subCommands.forEach(cmd -> cmd.execute(record, executionContext));
    return value;
  }
}
