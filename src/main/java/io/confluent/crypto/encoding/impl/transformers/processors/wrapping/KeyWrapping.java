/*
 * Stores the data key of an encryption configuration, encrypted with the wrapping handler, as a
 * context header named "<key type>/<wrapping cipher name>/<data cipher name>". The name is built
 * by KeyWrappingUtils.buildWrappingName, and the header is only set when no header of that name
 * exists yet.
 */
package io.confluent.crypto.encoding.impl.transformers.processors.wrapping;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.kafka.secured.common.encryption.cipher.Cipher;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.serializers.configuration.CipherConfiguration;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

public class KeyWrapping {

    public void wrapKey(
            CipherConfiguration encryptionCommandCfg,
            CipherConfiguration wrappingCfg,
            EncodingExecutionContext executionContext
    ) {
        Cipher encryptionCipher = executionContext.getCipher(encryptionCommandCfg);
        CipherHandler wrappingCipherHandler = executionContext.getHandler(wrappingCfg);
        String wrappingHandlerName = KeyWrappingUtils.buildWrappingName(encryptionCipher, wrappingCipherHandler);
        // The supplier defers encrypting the key, so no wrapping encryption is done when the
        // header is already present.
        HeadersUtils.setIfMissing(
                executionContext.getHeaders(),
                wrappingHandlerName,
                () -> executionContext.encrypt(encryptionCipher.getData(), wrappingCipherHandler));
    }

}
