/*
 * SecuredConverter that uses JsonConverter for non-byte values and the default payload decoder.
 */
package io.confluent.replicator.secured.decrypt;

import org.apache.kafka.connect.json.JsonConverter;
import org.apache.kafka.connect.storage.Converter;

public class SecuredJsonConverter extends SecuredConverter {
    @Override
    protected Converter getInnerConverter() {
        return new JsonConverter();
    }
}
