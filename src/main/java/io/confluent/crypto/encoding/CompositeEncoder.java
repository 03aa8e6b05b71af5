package io.confluent.crypto.encoding;

/**
 * Composite encoder for serializers.
 *
 * @param <S> the source type. Cannot be "void".
 * @param <I> The intermediate type.
 * @param <T> The resultant type.
 */
public interface CompositeEncoder<S, I, T> extends Encoder<S, T> {
  /**
   * Sets the source encoder.
   * @param sourceEncoder source encoder.
   * @return this.
   */
  CompositeEncoder<S, I, T> setSourceEncoder(Encoder<S, I> sourceEncoder);

  /**
   * Sets the target encoder.
   * @param targetEncoder target encoder.
   * @return this.
   */
  CompositeEncoder<S, I, T> setTargetEncoder(Encoder<I, T> targetEncoder);
}
