/*
 * Decrypts an Avro string field by handing its text and the execution context to a
 * DecryptionProcessor, created once per command from the given properties.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.encryption;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.AbstractFieldCommand;
import io.confluent.crypto.encoding.impl.transformers.processors.DecryptionProcessor;

import java.util.Map;

import org.apache.avro.Schema;

public class DecryptStringCommand<T> extends AbstractFieldCommand<T> {

  private final DecryptionProcessor processor;

  public DecryptStringCommand(Map<String, Object> properties, final Schema.Field field) {
    super(field);
    this.processor = new DecryptionProcessor(properties);
  }

  @Override
  public Object processValue(final Object value, final EncodingExecutionContext executionContext) {
    // toString accepts either a String or an Avro Utf8 value; a null value throws
    // NullPointerException here.
    return processor.decrypt(value.toString(), executionContext);
  }
}
