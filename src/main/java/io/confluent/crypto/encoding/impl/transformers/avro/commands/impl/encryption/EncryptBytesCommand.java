/*
 * Encrypts an Avro bytes field. One EncryptionProcessor is built per command from non-null
 * properties. Each value's bytes are copied out, encrypted with the execution context and
 * rewrapped as a ByteBuffer.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.encryption;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.AbstractFieldCommand;
import io.confluent.crypto.encoding.impl.transformers.processors.EncryptionProcessor;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Objects;

import org.apache.avro.Schema;
import org.apache.kafka.common.utils.Utils;

public class EncryptBytesCommand<T> extends AbstractFieldCommand<T> {

  private final EncryptionProcessor processor;

  public EncryptBytesCommand(
      Map<String, Object> properties,
      final Schema.Field field
  ) {
    super(field);
    // Missing properties fail with NullPointerException before the processor is constructed.
    Objects.requireNonNull(properties);
    this.processor = new EncryptionProcessor(properties);
  }

  @Override
  public Object processValue(final Object value, final EncodingExecutionContext executionContext) {
    final byte[] encryptedBytes = processor.encrypt(
        Utils.toArray((ByteBuffer) value),
        executionContext
    );
    // A fresh buffer is returned, so the field gets a new value instead of the input buffer being
    // changed.
    return ByteBuffer.wrap(encryptedBytes);
  }
}
