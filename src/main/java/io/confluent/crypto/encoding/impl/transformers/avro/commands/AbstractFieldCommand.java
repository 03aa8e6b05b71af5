/*
 * Base for commands that rewrite one named field of a wrapped record. execute reads the field's
 * value, hands a non-null value to the subclass's processValue, and stores the result back under
 * the same field name.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.commands;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.ObjectWrapper;

import java.util.Objects;

import org.apache.avro.Schema;

public abstract class AbstractFieldCommand<T> implements Command<ObjectWrapper<T>> {

  private Schema.Field field;

  public Schema.Field getField() {
    return field;
  }

  protected AbstractFieldCommand(Schema.Field field) {
    Objects.requireNonNull(field);
    this.field = field;
  }

  @Override
  public ObjectWrapper<T> execute(ObjectWrapper<T> record,
      EncodingExecutionContext executionContext) {
    Objects.requireNonNull(record);

    Object value = record.get(field.name());
    // A null field value is left untouched, and processValue is not called for it.
    if (value == null) {
      return record;
    }
    record.put(field.name(), processValue(value, executionContext));
    return record;
  }

  public abstract Object processValue(Object value, EncodingExecutionContext executionContext);

}
