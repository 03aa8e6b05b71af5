/*
 * Builds the byte-array transformation list for encoding from prefixed configuration. Signing,
 * compression and encryption steps are added in that order, each only when its setting is present.
 * A type step is always appended at the end, so the returned list is never empty.
 */
package io.confluent.crypto.encoding.impl;

import io.confluent.crypto.encoding.Transformer;
import io.confluent.crypto.encoding.impl.transformers.CompressTransformer;
import io.confluent.crypto.encoding.impl.transformers.EncryptTransformer;
import io.confluent.crypto.encoding.impl.transformers.SigningTransformer;
import io.confluent.crypto.encoding.impl.transformers.TypeTransformer;
import io.confluent.kafka.secured.serializers.SerializationTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PayloadEncoder extends AbstractEncoder<byte[], byte[]> {
    public PayloadEncoder(String configurationPrefix,
                          boolean isKeyEncoder,
                          SerializationTypes types) {
        super(configurationPrefix, isKeyEncoder, types);
    }

    @Override
    protected List<Transformer<Object, Object>> getTransformers(Map<String, ?> map) {
        PayloadEncoderConfig config = new PayloadEncoderConfig(map, this.getConfigurationPrefix());

        List<Transformer<?, ?>> transformerList = new ArrayList<>();
        String signingKey = config.getSigningKey();
        if(StringUtils.isNotEmpty(signingKey)){
            SigningTransformer signingTransformer =
                    new SigningTransformer()
                            .setConfigurationPrefix(this.getConfigurationPrefix())
                            .setIsKeyTransformer(this.isKeyEncoder());
            transformerList.add(signingTransformer);
        }

        String compressionType = config.getCompressionType();
        // Compression is added when compression=true or a compression.type is given. With neither,
        // for example when only a signing key is set, the list holds signing and then type.
        if(config.getCompressionEnabled() || StringUtils.isNotEmpty(compressionType)) {
            CompressTransformer compressTransformer =
                    new CompressTransformer().setConfigurationPrefix(this.getConfigurationPrefix());
            transformerList.add(compressTransformer);
        }

        String encryptionKey = config.getEncryptionKey();
        if(StringUtils.isNotEmpty(encryptionKey)){
            EncryptTransformer encryptTransformer =
                    new EncryptTransformer().setConfigurationPrefix(this.getConfigurationPrefix());
            transformerList.add(encryptTransformer);
        }

        // Added in every case, even when no other setting is present, using the serialization
        // types and key flag held by the base encoder.
        TypeTransformer typeTransformer = new TypeTransformer(this.getSerializationTypes());
        typeTransformer.setIsKeyTransformer(this.isKeyEncoder());
        transformerList.add(typeTransformer);
        // The double cast changes only the static element type, so the mixed transformers fit the
        // base class's signature.
        return (List<Transformer<Object, Object>>) (List<?>) transformerList;
    }
}
