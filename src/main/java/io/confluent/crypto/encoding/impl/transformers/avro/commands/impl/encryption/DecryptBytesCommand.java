/*
 * Decrypts an Avro bytes field. The ByteBuffer value is copied into an array and passed with the
 * execution context to a DecryptionProcessor built from the command's properties. The clear bytes
 * are then wrapped in a new ByteBuffer.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.encryption;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.AbstractFieldCommand;
import io.confluent.crypto.encoding.impl.transformers.processors.DecryptionProcessor;

import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.kafka.common.utils.Utils;

public class DecryptBytesCommand<T> extends AbstractFieldCommand<T> {

  private final DecryptionProcessor processor;

  public DecryptBytesCommand(Map<String, Object> properties, final Schema.Field field) {
    super(field);
    this.processor = new DecryptionProcessor(properties);
  }

  @Override
  public Object processValue(final Object value, final EncodingExecutionContext executionContext) {
    // The cast requires a ByteBuffer value, and Utils.toArray copies the bytes between its
    // position and limit.
    final byte[] clearBytes = processor.decrypt(Utils.toArray((ByteBuffer) value), executionContext);
    return ByteBuffer.wrap(clearBytes);
  }
}
