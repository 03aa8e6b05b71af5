/*
 * Processes an Avro map field by applying one sub-command to every value, copying the keys
 * unchanged into a fresh HashMap that becomes the new field value.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.commands.impl;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.AbstractFieldCommand;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.avro.Schema;

public class GenericRecordMapCommand<T> extends AbstractFieldCommand<T> {

  private final AbstractFieldCommand<T> subCommand;

  public GenericRecordMapCommand(
      final Schema.Field field,
      final AbstractFieldCommand<T> subCommand) {
    super(field);
    Objects.requireNonNull(subCommand);
    this.subCommand = subCommand;
  }

  @Override
  public Object processValue(final Object value, EncodingExecutionContext executionContext) {
    final Map<Object, Object> map = (Map) value;
    // A HashMap does not keep the source map's iteration order. For {k1: v1} the result is {k1:
    // f(v1)}, and an empty map yields an empty map.
    final Map<Object, Object> processedMap = new HashMap<>();
    map.forEach(
        (k, v) -> processedMap.put(k, subCommand.processValue(v, executionContext))
    );

    return processedMap;
  }
}
