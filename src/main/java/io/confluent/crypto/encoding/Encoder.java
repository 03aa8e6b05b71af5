package io.confluent.crypto.encoding;

import io.confluent.kafka.secured.serializers.SerializationTypes;

import org.apache.kafka.common.Configurable;

/**
 * Encoding pipeline.
 * @param <S> source type.
 * @param <T> destination type.
 */
public interface Encoder<S, T> extends Configurable {

  /**
   * Sets if this used as key.
   * @param isKey when true, this is a key transformer. Default is false.
   * @return this
   */
  Encoder<S, T> setIsKeyTransformer(boolean isKey);

  /**
   * Define a local configurationPrefix. This needs to be used if the transformer
   * has its own configuration and doesn't inherit configuration from the serializer.
   * @param configurationPrefix filter used to extract configuration for this encoder.
   * @return this
   */
  default Encoder<S, T> setConfigurationPrefix(String configurationPrefix) {
    // The default ignores the prefix. Encoders with their own configuration override this.
    return this;
  }

  /**
   * Sets serialization types.
   * @param types serialization types of source and destination
   * @return this
   */
  default Encoder<S, T> setSerializationTypes(SerializationTypes types) {
    // The default ignores the types. Only encoders that need them override this.
    return this;
  }

  /**
   * Executes the encoding pipeline.
   * @param dataToEncode the data to encode.
   * @param executionContext encryption execution context.
   * @return encoded data.
   */
  T encode(S dataToEncode, EncodingExecutionContext executionContext);
}
