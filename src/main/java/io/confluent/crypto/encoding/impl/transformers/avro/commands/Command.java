package io.confluent.crypto.encoding.impl.transformers.avro.commands;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;

import java.io.Closeable;

import org.apache.kafka.common.header.Headers;

/**
 * close is a no-op by default and declares no IOException, so callers using Command need not
 * handle it.
 */
public interface Command<T> extends Closeable {


  /**
   * Each call builds a new context; nothing is cached.
   */
  default EncodingExecutionContext getExecutionContext(
      String topic,
      Headers headers,
      Object data,
      Encryption encryption,
      Tokenization tokenization) {
    return new EncodingExecutionContext(topic, headers, data, encryption, tokenization);
  }


  /**
   * The context built here carries null headers, so anything reading headers from it gets null.
   */
  default EncodingExecutionContext getExecutionContext(
      String topic,
      Object data,
      Encryption encryption,
      Tokenization tokenization) {
    return getExecutionContext(topic, null, data, encryption, tokenization);
  }

  /**
   * Execute the command on the data.
   * @param data data to be processed
   * @param executionContext execution context for the data
   * @return processed data
   */
  T execute(T data, EncodingExecutionContext executionContext);

  /**
   * Close the resources used by the command.
   */
  @Override
  default void close() {

  }

}
