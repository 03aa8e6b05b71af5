package io.confluent.crypto.encoding.impl;

import io.confluent.crypto.encoding.CompositeEncoder;
import io.confluent.crypto.encoding.Encoder;
import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.kafka.secured.serializers.SerializationTypes;

import java.util.Map;
import java.util.Objects;

public class CompositeEncoderImpl<S, I, T> implements CompositeEncoder<S, I, T> {
    private String configurationPrefix;
    private boolean isKeyEncoder;
    private Encoder<S, I> sourceEncoder;
    private Encoder<I, T> targetEncoder;
    /**
     * Stored only to be forwarded to both inner encoders in configure; it stays null if neither
     * the constructor nor the setter supplied it.
     */
    private SerializationTypes types;

    @Override
    public CompositeEncoderImpl<S, I, T> setSerializationTypes(SerializationTypes types) {
        this.types = types;
        return this;
    }

    @Override
    public CompositeEncoderImpl<S, I, T> setIsKeyTransformer(boolean isKey) {
        this.isKeyEncoder = isKey;
        return this;
    }

    @Override
    public CompositeEncoderImpl<S, I, T> setConfigurationPrefix(String prefix) {
        this.configurationPrefix = prefix;
        return this;
    }

    @Override
    public CompositeEncoderImpl<S, I, T> setSourceEncoder(Encoder<S, I> sourceEncoder) {
        this.sourceEncoder = sourceEncoder;
        return this;
    }

    @Override
    public CompositeEncoderImpl<S, I, T> setTargetEncoder(Encoder<I, T> targetEncoder) {
        this.targetEncoder = targetEncoder;
        return this;
    }

    public CompositeEncoderImpl(String configurationPrefix,
                                boolean isKeyEncoder,
                                SerializationTypes types,
                                Encoder<S, I> sourceEncoder,
                                Encoder<I, T> targetEncoder) {
        this.configurationPrefix = configurationPrefix;
        this.isKeyEncoder = isKeyEncoder;
        this.sourceEncoder = sourceEncoder;
        this.targetEncoder = targetEncoder;
        this.types = types;
    }

    @Override
    public T encode(S dataToEncode, EncodingExecutionContext executionContext) {
        // The source runs first, and the target receives its I-typed output; both share one
        // execution context.
        return this.targetEncoder.encode(this.sourceEncoder.encode(dataToEncode, executionContext), executionContext);
    }

    @Override
    public void configure(Map<String, ?> map) {
        // Fails fast with a NullPointerException naming the missing stage before either encoder is
        // touched, so the source is never configured while the target is absent.
        Objects.requireNonNull(this.sourceEncoder, "Source encoder should not be null");
        Objects.requireNonNull(this.targetEncoder, "Target encoder should not be null");

        // Values held by the composite replace whatever the inner encoder had set, and the source
        // is configured before the target.
        this.sourceEncoder.setIsKeyTransformer(this.isKeyEncoder)
                .setConfigurationPrefix(this.configurationPrefix)
                .setSerializationTypes(this.types)
                .configure(map);

        this.targetEncoder.setIsKeyTransformer(this.isKeyEncoder)
                .setConfigurationPrefix(this.configurationPrefix)
                .setSerializationTypes(this.types)
                .configure(map);
    }
}
