package io.confluent.crypto.encoding;

/**
 * Composite decoder for deserializers.
 *
 * @param <S> the source type. Cannot be "void".
 * @param <I> The intermediate type.
 * @param <T> The resultant type.
 */
public interface CompositeDecoder<S, I, T> extends Decoder<S, T> {
  /**
   * Sets the source decoder.
   * @param sourceDecoder source decoder.
   * @return this.
   */
  CompositeDecoder<S, I, T> setSourceDecoder(Decoder<S, I> sourceDecoder);

  /**
   * Sets the target decoder.
   * @param targetDecoder target decoder.
   * @return this.
   */
  CompositeDecoder<S, I, T> setTargetDecoder(Decoder<I, T> targetDecoder);
}
