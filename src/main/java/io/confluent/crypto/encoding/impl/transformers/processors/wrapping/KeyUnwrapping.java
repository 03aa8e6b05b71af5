/*
 * Recovers a data key from a wrapped-key header and registers it in the execution context as the
 * cipher for a configuration. The header is read on the first call and again after
 * discardUnwrappedKey; other calls just return the handler already in the context. The header key
 * ends in "/<wrapping cipher name>/<data cipher name>", and its first segment gives the key type.
 */
package io.confluent.crypto.encoding.impl.transformers.processors.wrapping;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.kafka.secured.common.EncryptionCfgKeys;
import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.CipherFactory;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.exceptions.KeyNotFoundException;
import io.confluent.kafka.secured.serializers.configuration.CipherConfiguration;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

import org.apache.kafka.common.header.Header;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyUnwrapping {

    private static final Logger LOGGER = LoggerFactory.getLogger(KeyUnwrapping.class);
    /**
     * Starts true so the first unwrap reads the header.
     */
    private boolean forceUnwrapping = true;

    public CipherHandler unwrap(
            CipherConfiguration cipherCfg,
            CipherConfiguration unwrappingCfg,
            EncodingExecutionContext executionContext
    ) {
        if (forceUnwrapping) {
            String cipherName = cipherCfg.getCipherName(executionContext);
            LOGGER.info("Unwrapping key '{}'", cipherName);
            CipherHandler unwrappingHandler = executionContext.getHandler(unwrappingCfg);
            // For wrapping cipher W and data cipher C this is "/W/C", the tail of the "T/W/C" name
            // KeyWrapping writes, so the header is found without knowing the key type T in
            // advance.
            String wrappedCipherName = KeyWrappingUtils.buildWrappingSuffix(cipherName, unwrappingHandler);
            Header header = HeadersUtils.findHeaderBySuffix(executionContext.getHeaders(), wrappedCipherName);
            if (header == null) {
                LOGGER.error("No wrapped key found with name '{}/{}'.", cipherName, wrappedCipherName);
                throw new KeyNotFoundException(cipherName, "No wrapped key found with name '" + wrappedCipherName +"'.");
            }
            // After the header prefix is removed, a key "T/W/C" yields type T.
            EncryptionCfgKeys.CIPHER_TYPES keyType = KeyWrappingUtils.getKeyType(HeadersUtils.removePrefix(header.key()));
            byte[] encryptedKey = header.value();
            byte[] decryptedKey = executionContext.decrypt(encryptedKey, unwrappingHandler);
            Cipher cipher = CipherFactory.getCipher(cipherName, decryptedKey, keyType);
            executionContext.putCipher(cipher, cipherCfg);
            // Cleared only after putCipher succeeds; if any step above throws, the flag stays true
            // and the next call unwraps again.
            forceUnwrapping = false;
        }
        return executionContext.getHandler(cipherCfg);
    }

    public void discardUnwrappedKey() {
        forceUnwrapping = true;
    }
}
