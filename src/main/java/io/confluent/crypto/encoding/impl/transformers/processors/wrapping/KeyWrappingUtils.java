/*
 * Shared naming and configuration helpers for key wrapping. Wrapped-key header names have the form
 * "type/wrapper/cipher": the writer builds the full name, the reader builds the "/wrapper/cipher"
 * suffix to find it and parses the type from the first segment. Wrapping configurations come from
 * the "wrapping.*" property names.
 */
package io.confluent.crypto.encoding.impl.transformers.processors.wrapping;

import io.confluent.kafka.secured.common.EncryptionCfgKeys;
import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.serializers.configuration.CipherConfiguration;
import io.confluent.kafka.secured.serializers.configuration.CipherConfigurationFactory;

import java.util.Map;

public class KeyWrappingUtils {

    /**
     * For key type T, wrapping cipher W and data cipher C the result is "T/W/C".
     */
    public static String buildWrappingName(Cipher encryptionCipher, CipherHandler wrappingCipherHandler) {
        return String.format("%s/%s/%s",
                encryptionCipher.getType(),
                wrappingCipherHandler.getCipher().getName(),
                encryptionCipher.getName()
        );
    }

    public static String buildWrappingSuffix(String cipherName, CipherHandler wrappingCipherHandler) {
        return String.format("/%s/%s",
                wrappingCipherHandler.getCipher().getName(), cipherName
        );
    }

    /**
     * Splitting "T/W/C" gives T as element 0; an empty array, and so null, results only when the
     * name consists of slashes alone, because String.split drops trailing empty strings.
     */
    public static EncryptionCfgKeys.CIPHER_TYPES getKeyType(String wrappingName) {
        String[] elements = wrappingName.split("/");
        if (elements.length == 0) {
            return null;
        }
        return EncryptionCfgKeys.CIPHER_TYPES.fromString(elements[0]);
    }

    /**
     * Builds the wrapping configuration from the four "wrapping.*" property names;
     * DecryptionProcessor and EncryptionProcessor treat a result that fails isValid as "no
     * wrapping".
     */
    public static CipherConfiguration getConfig(Map<String, Object> properties) {
        return CipherConfigurationFactory.createConfiguration(
                properties,
                "wrapping.provider",
                "wrapping.key",
                "wrapping.provider.name",
                "wrapping.key.properties");
    }

    /**
     * Same as the one-argument form, with rootKey also passed to the factory before the property
     * names.
     */
    public static CipherConfiguration getConfig(Map<String, Object> properties, String rootKey) {
        return CipherConfigurationFactory.createConfiguration(
                properties,
                rootKey,
                "wrapping.provider",
                "wrapping.key",
                "wrapping.provider.name",
                "wrapping.key.properties");
    }


}
