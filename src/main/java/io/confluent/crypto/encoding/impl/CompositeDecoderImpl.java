/*
 * Chains two decoders so that the output of a source decoder, of intermediate type I, becomes the
 * input of a target decoder, turning S into T. The composite holds the key flag and the
 * configuration prefix and pushes both onto each inner decoder when configure runs. Both decoders
 * must therefore be supplied, by the constructor or the setters, before configure is called.
 * decode does no null checks of its own and relies on configure having prepared both stages.
 */
package io.confluent.crypto.encoding.impl;

import io.confluent.crypto.encoding.CompositeDecoder;
import io.confluent.crypto.encoding.Decoder;
import io.confluent.crypto.encoding.EncodingExecutionContext;

import java.util.Map;
import java.util.Objects;

public class CompositeDecoderImpl<S, I, T> implements CompositeDecoder<S, I, T> {
    private String configurationPrefix;
    private boolean isKeyDecoder;
    private Decoder<S, I> sourceDecoder;
    private Decoder<I, T> targetDecoder;

    @Override
    public CompositeDecoder<S, I, T> setSourceDecoder(Decoder<S, I> sourceDecoder) {
        this.sourceDecoder = sourceDecoder;
        return this;
    }

    @Override
    public CompositeDecoder<S, I, T> setTargetDecoder(Decoder<I, T> targetDecoder) {
        this.targetDecoder = targetDecoder;
        return this;
    }

    /**
     * Returns this as the broader Decoder type. The flag reaches the inner decoders only on the
     * next configure call.
     */
    @Override
    public Decoder<S, T> setIsKeyTransformer(boolean isKey) {
        this.isKeyDecoder = isKey;
        return this;
    }

    @Override
    public Decoder<S, T> setConfigurationPrefix(String prefix) {
        this.configurationPrefix = prefix;
        return this;
    }

    public CompositeDecoderImpl(String configurationPrefix,
                                boolean isKeyDecoder,
                                Decoder<S, I> sourceDecoder,
                                Decoder<I, T> targetDecoder) {
        this.configurationPrefix = configurationPrefix;
        this.isKeyDecoder = isKeyDecoder;
        this.sourceDecoder = sourceDecoder;
        this.targetDecoder = targetDecoder;
    }

    @Override
    public T decode(S dataToDecode, EncodingExecutionContext executionContext) {
        // The source decodes first, and its I-typed result goes straight to the target with the
        // same execution context.
        return targetDecoder.decode(this.sourceDecoder.decode(dataToDecode, executionContext), executionContext);
    }

    @Override
    public void configure(Map<String, ?> map) {
        Objects.requireNonNull(this.sourceDecoder, "Source decoder should not be null");
        Objects.requireNonNull(this.targetDecoder, "Target decoder should not be null");

        this.sourceDecoder.setIsKeyTransformer(this.isKeyDecoder)
                .setConfigurationPrefix(this.configurationPrefix)
                .configure(map);

        this.targetDecoder.setIsKeyTransformer(this.isKeyDecoder)
                .setConfigurationPrefix(this.configurationPrefix)
                .configure(map);
    }
}
