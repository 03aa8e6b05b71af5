/*
 * Processes an Avro array field by running one nested command's processValue on each element and
 * collecting the results into a new list, leaving the input list unchanged.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.commands.impl;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.AbstractFieldCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.avro.Schema;

public class GenericRecordListCommand<T> extends AbstractFieldCommand<T> {

  private final AbstractFieldCommand<T> nestedCommand;

  public GenericRecordListCommand(
      final Schema.Field field,
      final AbstractFieldCommand<T> nestedCommand) {
    super(field);
    Objects.requireNonNull(nestedCommand);
    this.nestedCommand = nestedCommand;
  }

  @Override
  public Object processValue(final Object value, EncodingExecutionContext executionContext) {
    // The value must be a java.util.List or this throws ClassCastException. Order is kept: for [a,
    // b] the result is [f(a), f(b)], and an empty list gives an empty ArrayList.
    final List<Object> values = (List) value;
    final List<Object> processedValues = new ArrayList<>();
    values.forEach(v -> processedValues.add(nestedCommand.processValue(v, executionContext)));

    return processedValues;
  }
}
