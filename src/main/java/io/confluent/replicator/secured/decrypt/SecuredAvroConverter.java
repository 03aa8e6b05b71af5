/*
 * Avro flavour of SecuredConverter: an AvroConverter first writes non-byte values to bytes, and
 * the decoder gains an Avro-specific stage.
 */
package io.confluent.replicator.secured.decrypt;

import io.confluent.connect.avro.AvroConverter;
import io.confluent.crypto.encoding.Decoder;
import io.confluent.crypto.encoding.impl.CompositeDecoderImpl;
import io.confluent.replicator.secured.decrypt.avro.AvroDecoder;

import org.apache.kafka.connect.storage.Converter;

public class SecuredAvroConverter extends SecuredConverter {
    @Override
    protected Converter getInnerConverter() {
        return new AvroConverter();
    }

    @Override
    protected Decoder<byte[], byte[]> getDecoder(final boolean isKey) {
        // Combines the default payload decoder with an AvroDecoder given the same prefix and key
        // flag, so both stages read the same configuration.
        return new CompositeDecoderImpl<>(getConfigurationPrefix(), isKey,
                super.getDecoder(isKey),
                new AvroDecoder()
                        .setConfigurationPrefix(getConfigurationPrefix())
                        .setIsKeyTransformer(isKey));
    }
}
