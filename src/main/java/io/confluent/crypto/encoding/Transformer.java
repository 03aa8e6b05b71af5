package io.confluent.crypto.encoding;

import java.util.Map;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;

/**
 * Defines the interface for a simple transformer.
 */
public interface Transformer<S, T> extends Configurable {

  /**
   * Transform the input source data to desired data type.
   * @param topic topic to transform.
   * @param headers headers of the data
   * @param source source data
   * @param executionContext execution context.
   * @return destination data.
   */
  T transform(final String topic,
      Headers headers,
      S source,
      EncodingExecutionContext executionContext);

  /**
   * The default no-op means transformers without settings need not implement configure.
   */
  @Override
  default void configure(Map<String, ?> config) {
    // default is to do nothing. Some may have configurations they need.
  }

  /**
   * Returns transformer corresponding to the given source class.
   * Note, does not check the types at this time.
   * @param source source class
   * @param <R> source generic
   * @return typed transformer
   */
  @SuppressWarnings("unchecked")
  default <R> Transformer<R, T> from(Class<R> source) {
    // This is only a cast. A type mismatch shows up later as a ClassCastException where a value is
    // used.
    return (Transformer<R, T>) this;
  }

  /**
   * Helper to return typed destination. This isn't validated.
   * @param target target class
   * @return target typed transformer.
   * @param <R> class of target.
   */
  @SuppressWarnings("unchecked")
  default <R> Transformer<S, R> to(Class<R> target) {
    // This is only a cast. The target type is not checked.
    return (Transformer<S, R>) this;
  }

  /**
   * Sets if transformer is for a key.
   * @param isKey True if this is a key transformer.
   * @return this
   */
  default Transformer<S, T> setIsKeyTransformer(boolean isKey) {
    // The default ignores the flag.
    return this;
  }

  /**
   * Sets the configuration filter prefix.
   * @param configurationPrefix filter.
   * @return this.
   */
  default Transformer<S, T> setConfigurationPrefix(String configurationPrefix) {
    // The default ignores the prefix.
    return this;
  }

}
