package io.confluent.crypto.encoding.impl.transformers;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.Transformer;
import io.confluent.kafka.secured.serializers.SerializationTypes;

import org.apache.kafka.common.header.Headers;

/**
 * A dummy transformation block, captures the type information into the record.
 */
public class TypeTransformer implements Transformer<byte[], byte[]> {
  /**
   * Chooses whether the type information is recorded for the key or for the value.
   */
  private boolean isKeyEncoder;
  private final SerializationTypes types;

  /**
   * Constructor to set the {@link SerializationTypes} instance.
   * @param types The {@link SerializationTypes} instance.
   */
  public TypeTransformer(SerializationTypes types) {
    this.types = types;
  }

  @Override
  public byte[] transform(String topic,
      Headers headers,
      byte[] source,
      EncodingExecutionContext executionContext) {
    // This writes to the execution context's headers, not to the headers parameter.
    this.types.toHeader(executionContext.getHeaders(), this.isKeyEncoder);
    // The bytes pass through unchanged. Only header metadata is added.
    return source;
  }

  @Override
  public Transformer<byte[], byte[]> setIsKeyTransformer(boolean isKey) {
    this.isKeyEncoder = isKey;
    return this;
  }
}
