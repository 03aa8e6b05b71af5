/*
 * SecuredConverter that encodes non-byte values with StringConverter and adds a Base64Decoder
 * alongside the default payload decoder.
 */
package io.confluent.replicator.secured.decrypt;

import io.confluent.crypto.encoding.Decoder;
import io.confluent.crypto.encoding.impl.Base64Decoder;
import io.confluent.crypto.encoding.impl.CompositeDecoderImpl;

import org.apache.kafka.connect.storage.Converter;
import org.apache.kafka.connect.storage.StringConverter;

public class SecuredStringConverter extends SecuredConverter {

    @Override
    protected Converter getInnerConverter() {
        return new StringConverter();
    }

    @Override
    protected Decoder<byte[], byte[]> getDecoder(final boolean isKey) {
        // Base64Decoder is listed before the payload decoder inside one composite that shares this
        // prefix and key flag.
        return new CompositeDecoderImpl<>(getConfigurationPrefix(), isKey,
                new Base64Decoder(),
                super.getDecoder(isKey));
    }
}
