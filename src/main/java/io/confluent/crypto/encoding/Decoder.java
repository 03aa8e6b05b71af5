package io.confluent.crypto.encoding;

import org.apache.kafka.common.Configurable;

/**
 * Decoding pipeline.
 * @param <S> source type. Use {@code Void} if it is a deserializer without any source transformers.
 * @param <T> final type.
 */
public interface Decoder<S, T> extends Configurable {
  /**
   * Sets if this used as key.
   * @param isKey when true, this is a key transformer. Default is false.
   * @return this
   */
  Decoder<S, T> setIsKeyTransformer(boolean isKey);

  /**
   * Define a local configurationPrefix definition. This needs to be used if the transformer
   * has its own configuration and doesn't inherit configuration from the deserializer.
   * @param configurationPrefix filter used to extract configuration for this encoder.
   * @return this
   */
  default Decoder<S, T> setConfigurationPrefix(String configurationPrefix) {
    // The default ignores the prefix. Decoders with their own configuration override this.
    return this;
  }

  /**
   * Executes the decoding pipeline.
   * @param dataToDecode the data to decode.
   * @param executionContext encryption execution context.
   * @return decoded data.
   */
  T decode(S dataToDecode, EncodingExecutionContext executionContext);
}
