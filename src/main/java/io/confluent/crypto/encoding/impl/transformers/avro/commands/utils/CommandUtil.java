/*
 * Reads the "tokenize" and "encrypt" entries of a property map into option maps and tells which
 * Avro schema types can be transformed. A null result means the operation is off, and an empty map
 * means it is on with no options.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.commands.utils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.avro.Schema;

public class CommandUtil {
    /**
     * Maps the "tokenize" value to options. True gives a new empty map and false gives null. A Map
     * is returned as the same reference, cast rather than copied. A missing key or any other type
     * gives null.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getTokenizeProperties(Map<String, Object> properties) {
        Object props = properties.get("tokenize");
        Map<String, Object> tokenizeProperties = null;
        if (props instanceof Boolean) {
            Boolean shouldTokenize = (Boolean) props;
            if (!shouldTokenize) {
                return null;
            }
            tokenizeProperties = new HashMap<>();
        } else if (props instanceof Map) {
            tokenizeProperties = (Map<String, Object>) props;
        } else if (props instanceof String) {
            // A String is parsed as a JSON object, so "{\"mode\":\"x\"}" yields a map with the key
            // mode. Malformed JSON surfaces as a RuntimeException wrapping Jackson's IOException.
            try {
                TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {
                };
                return new ObjectMapper().readValue(props.toString(), typeRef);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return tokenizeProperties;
    }

    /**
     * Same Boolean and Map handling for the "encrypt" entry; with no String branch, a String value
     * yields null here.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getEncryptionProperties(Map<String, Object> properties) {
        Object props = properties.get("encrypt");
        Map<String, Object> encryptionProperties = null;
        if (props instanceof Boolean) {
            Boolean shouldEncrypt = (Boolean) props;
            if (!shouldEncrypt) {
                return null;
            }
            encryptionProperties = new HashMap<>();
        } else if (props instanceof Map) {
            encryptionProperties = (Map<String, Object>) props;
        }
        return encryptionProperties;
    }

    /**
     * True only for record, string, bytes, array and map; any other Avro type is rejected.
     */
    public static boolean isSupportedType(Schema.Type type) {
        return type == Schema.Type.RECORD || type == Schema.Type.STRING || type == Schema.Type.BYTES
                || type == Schema.Type.ARRAY || type == Schema.Type.MAP;
    }
}
