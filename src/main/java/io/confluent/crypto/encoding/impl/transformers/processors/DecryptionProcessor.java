/*
 * Decrypts strings or byte arrays through an EncodingExecutionContext, using the configured cipher
 * directly or, when a valid unwrapping configuration is present, a data key recovered from a
 * wrapped-key header in the context. The public decrypt methods delegate to doDecrypt and, on any
 * failure, return the input unchanged. In wrapped-key mode, a failure other than
 * KeyNotFoundException leads to exactly one retry. Before that retry, the shared KeyUnwrapping
 * instance is reset so the key is unwrapped again from the headers. Because that instance keeps a
 * flag between calls, one processor carries unwrap state from one call to the next.
 */
package io.confluent.crypto.encoding.impl.transformers.processors;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.transformers.processors.wrapping.KeyUnwrapping;
import io.confluent.crypto.encoding.impl.transformers.processors.wrapping.KeyWrappingUtils;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherHandler;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.common.exceptions.KeyNotFoundException;
import io.confluent.kafka.secured.serializers.configuration.CipherConfiguration;
import io.confluent.kafka.secured.serializers.configuration.CipherConfigurationFactory;
import io.confluent.kafka.secured.serializers.utils.ConfigUtils;

import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DecryptionProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(DecryptionProcessor.class);

    private final CipherConfiguration cipherConfiguration;
    private final CipherConfiguration unwrappingCipherConfiguration;
    /**
     * Holds the forceUnwrapping flag: after one successful unwrap, later calls reuse the handler
     * already registered in the execution context until discardUnwrappedKey is called.
     */
    private final KeyUnwrapping keyUnwrapping = new KeyUnwrapping();

    public DecryptionProcessor(
            CipherConfiguration cipherConfiguration,
            CipherConfiguration unwrappingCipherConfiguration
    ) {
        Objects.requireNonNull(cipherConfiguration);
        Objects.requireNonNull(unwrappingCipherConfiguration);

        this.cipherConfiguration = cipherConfiguration;
        // An unwrapping configuration that fails isValid is stored as null, and null is what makes
        // doDecrypt use the plain cipherConfiguration path; a null argument itself is rejected by
        // the checks above.
        this.unwrappingCipherConfiguration = unwrappingCipherConfiguration.isValid()? unwrappingCipherConfiguration : null;
    }

    /**
     * Reads the data-key settings through ConfigUtils.getValue with the names
     * "decryption.key"/"key" and "decryption.key.properties"/"key.properties", and the unwrapping
     * settings from the "wrapping.*" names in KeyWrappingUtils.getConfig; a non-String
     * "provider.name" value fails the cast with ClassCastException.
     */
    public DecryptionProcessor(Map<String, Object> properties) {
        this(
                CipherConfigurationFactory.createConfiguration(
                        ConfigUtils.getValue(properties, "decryption.key", "key"),
                        new CipherProperties(
                                ConfigUtils.getValue(
                                        properties,
                                        "decryption.key.properties",
                                        "key.properties")
                        ),
                        (String) properties.get("provider.name")
                ),
                KeyWrappingUtils.getConfig(properties)
        );
    }


    /**
     * Any Throwable, including the KeyNotFoundException that doDecrypt passes up, is caught here
     * and the original string is returned, so the result may be either plaintext or the untouched
     * input.
     */
    public String decrypt(String valueToDecrypt, EncodingExecutionContext executionContext) {
        try{
            return doDecrypt(valueToDecrypt, executionContext);
        } catch (Throwable ignore) {
            return valueToDecrypt;
        }
    }

    public byte[] decrypt(byte[] bufferToDecrypt, EncodingExecutionContext executionContext) {
        try {
            return doDecrypt(bufferToDecrypt, executionContext);
        } catch (Throwable ignore) {
            return bufferToDecrypt;
        }
    }


    /**
     * The plain path has no retry: errors are logged and rethrown. The wrapped-key path gets one
     * retry after discarding the unwrapped key; if the retry also fails, that second error is
     * logged and rethrown.
     */
    private String doDecrypt(String stringToDecrypt, EncodingExecutionContext executionContext) {
        try{
            if (unwrappingCipherConfiguration != null) {
                return doDecryptWithWrappedKey(stringToDecrypt, executionContext);
            }
            return executionContext.decrypt(stringToDecrypt, cipherConfiguration);
        } catch (KeyNotFoundException e) {
            throw e;
        } catch(Throwable e) {
            if (unwrappingCipherConfiguration == null) {
                LOGGER.error("Error during decryption.", e);
                throw e;
            }
            LOGGER.warn("Error during decryption. Trying again with new unwrapped key.");
            // Setting forceUnwrapping makes the next unwrap re-read the header and register a
            // newly built cipher, replacing the one held in the context from an earlier call.
            keyUnwrapping.discardUnwrappedKey();
            try {
                return doDecryptWithWrappedKey(stringToDecrypt, executionContext);
            } catch (Throwable e1) {
                LOGGER.error("After retry - Error during decryption.", e1);
                throw e1;
            }
        }
    }

    /**
     * Byte-array twin of the string doDecrypt, with the same rules for KeyNotFoundException,
     * logging and the single retry.
     */
    private byte[] doDecrypt(byte[] bufferToDecrypt, EncodingExecutionContext executionContext) {
        try {
            if (unwrappingCipherConfiguration != null) {
                return doDecryptWithWrappedKey(bufferToDecrypt, executionContext);
            }
            return executionContext.decrypt(bufferToDecrypt, cipherConfiguration);
        } catch (KeyNotFoundException e) {
            throw e;
        } catch (Throwable e) {
            if (unwrappingCipherConfiguration == null) {
                LOGGER.error("Error during decryption.", e);
                throw e;
            }
            LOGGER.warn("Error during decryption. Trying again with new unwrapped key.");
            keyUnwrapping.discardUnwrappedKey();
            try {
                return doDecryptWithWrappedKey(bufferToDecrypt, executionContext);
            } catch (Throwable e1) {
                LOGGER.error("After retry - Error during decryption.", e1);
                throw e1;
            }
        }
    }

    /**
     * unwrap returns the context's handler for cipherConfiguration, first registering a cipher
     * built from the header key when unwrapping is forced.
     */
    private String doDecryptWithWrappedKey(String stringToDecrypt, EncodingExecutionContext executionContext) {
        CipherHandler cipherHandler = keyUnwrapping.unwrap(cipherConfiguration, unwrappingCipherConfiguration, executionContext);
        return executionContext.decrypt(stringToDecrypt, cipherHandler);
    }

    private byte[] doDecryptWithWrappedKey(byte[] bufferToDecrypt, EncodingExecutionContext executionContext) {
        CipherHandler cipherHandler = keyUnwrapping.unwrap(cipherConfiguration, unwrappingCipherConfiguration, executionContext);
        return executionContext.decrypt(bufferToDecrypt, cipherHandler);
    }


}
