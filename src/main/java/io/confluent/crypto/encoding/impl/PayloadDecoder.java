/*
 * Builds the byte-array transformation list for decoding from prefixed configuration, adding each
 * step only when its setting is present. The list is assembled decrypt, then decompress, then
 * verify, which is the reverse of the encoder's sign, compress, encrypt order.
 */
package io.confluent.crypto.encoding.impl;

import io.confluent.crypto.encoding.Transformer;
import io.confluent.crypto.encoding.impl.transformers.DecompressTransformer;
import io.confluent.crypto.encoding.impl.transformers.DecryptTransformer;
import io.confluent.crypto.encoding.impl.transformers.VerifyTransformer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PayloadDecoder extends AbstractDecoder<byte[], byte[]> {
    public PayloadDecoder(String configurationPrefix, boolean isKeyDecoder) {
        super(configurationPrefix, isKeyDecoder);
    }

    @Override
    protected List<Transformer<Object, Object>> getTransformers(Map<String, ?> map) {
        PayloadDecoderConfig config = new PayloadDecoderConfig(map, this.getConfigurationPrefix());
        List<Transformer<?, ?>> transformerList = new ArrayList<>();

        String decryptionKey = config.getDecryptionKey();
        // isNotEmpty treats both a missing key, which the config returns as null, and an empty
        // value as not set, so in either case no decrypt step is added.
        if(StringUtils.isNotEmpty(decryptionKey)){
            Transformer<byte[], byte[]> decryptTransformer =
                    new DecryptTransformer()
                            .setConfigurationPrefix(this.getConfigurationPrefix())
                            .setIsKeyTransformer(this.isKeyDecoder());
            transformerList.add(decryptTransformer);
        }

        String decompressionType = config.getDecompressionType();
        // Either setting is enough. With decompression=false and a decompression.type given, the
        // step is still added, and decompression=true with no type adds it too.
        if(config.isDecompressionEnabled() || StringUtils.isNotEmpty(decompressionType)) {
            DecompressTransformer decompressTransformer =
                    new DecompressTransformer().setConfigurationPrefix(this.getConfigurationPrefix());
            transformerList.add(decompressTransformer);
        }

        String verifyKey = config.getVerifyKey();
        if(StringUtils.isNotEmpty(verifyKey)){
            VerifyTransformer verifyTransformer = new VerifyTransformer()
                    .setConfigurationPrefix(this.getConfigurationPrefix())
                    .setIsKeyTransformer(this.isKeyDecoder());
            transformerList.add(verifyTransformer);
        }
        // The double cast through List<?> changes only the static element type; the transformer
        // objects themselves are the same.
        return (List<Transformer<Object, Object>>) (List<?>) transformerList;
    }
}
