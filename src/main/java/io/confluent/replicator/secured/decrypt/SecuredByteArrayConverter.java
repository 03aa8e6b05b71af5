/*
 * SecuredConverter that uses ByteArrayConverter for non-byte values and keeps the default payload
 * decoder.
 */
package io.confluent.replicator.secured.decrypt;

import org.apache.kafka.connect.converters.ByteArrayConverter;
import org.apache.kafka.connect.storage.Converter;

public class SecuredByteArrayConverter extends SecuredConverter {
    @Override
    protected Converter getInnerConverter() {
        return new ByteArrayConverter();
    }
}
