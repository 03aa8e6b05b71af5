/*
 * Encrypts an Avro string field by passing its text and the execution context to an
 * EncryptionProcessor created once from the command's properties.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.encryption;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.AbstractFieldCommand;
import io.confluent.crypto.encoding.impl.transformers.processors.EncryptionProcessor;

import java.util.Map;

import org.apache.avro.Schema;

public class EncryptStringCommand<T> extends AbstractFieldCommand<T> {

  private final EncryptionProcessor processor;

  public EncryptStringCommand(Map<String, Object> properties, final Schema.Field field) {
    super(field);
    this.processor = new EncryptionProcessor(properties);
  }

  @Override
  public Object processValue(final Object value, final EncodingExecutionContext executionContext) {
    // toString lets a String or an Avro Utf8 value be encrypted; null fails here with
    // NullPointerException.
    return processor.encrypt(value.toString(), executionContext);
  }
}
