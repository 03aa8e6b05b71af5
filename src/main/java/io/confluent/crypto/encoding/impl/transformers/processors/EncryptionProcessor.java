/*
 * Encrypts values with a configured cipher through the execution context. When a valid wrapping
 * configuration is present, it also records the data key, encrypted under the wrapping key, as a
 * header in the context so the decrypting side can recover it. String input is encoded as UTF-8,
 * sent through the byte-array path, and returned as Base64 text. The KeyWrapping field keeps no
 * state of its own, so all header bookkeeping happens in the execution context.
 */
package io.confluent.crypto.encoding.impl.transformers.processors;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.transformers.processors.wrapping.KeyWrapping;
import io.confluent.crypto.encoding.impl.transformers.processors.wrapping.KeyWrappingUtils;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.serializers.configuration.CipherConfiguration;
import io.confluent.kafka.secured.serializers.configuration.CipherConfigurationFactory;
import io.confluent.kafka.secured.serializers.utils.ConfigUtils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;

public class EncryptionProcessor {

    private final CipherConfiguration wrappingCipherConfiguration;
    private final CipherConfiguration cipherConfiguration;
    private final KeyWrapping keyWrapping = new KeyWrapping();

    public EncryptionProcessor(
            CipherConfiguration cipherConfiguration,
            CipherConfiguration wrappingCipherConfiguration
    ) {
        Objects.requireNonNull(cipherConfiguration);
        Objects.requireNonNull(wrappingCipherConfiguration);

        this.cipherConfiguration = cipherConfiguration;
        // An invalid wrapping configuration is stored as null, which turns key wrapping off in
        // encrypt.
        this.wrappingCipherConfiguration = wrappingCipherConfiguration.isValid() ? wrappingCipherConfiguration : null;
    }

    /**
     * Mirrors the decrypting constructor, using "encryption.key"/"key" and
     * "encryption.key.properties"/"key.properties", plus the shared "wrapping.*" settings.
     */
    public EncryptionProcessor(Map<String, Object> properties) {
        this(
                CipherConfigurationFactory.createConfiguration(
                        ConfigUtils.getValue(properties, "encryption.key", "key"),
                        new CipherProperties(
                                ConfigUtils.getValue(
                                        properties, "encryption.key.properties", "key.properties"
                                )
                        ),
                        (String) properties.get("provider.name")
                ),
                KeyWrappingUtils.getConfig(properties)
        );
    }


    /**
     * A null value throws NullPointerException from getBytes; the result is standard Base64 of the
     * ciphertext bytes.
     */
    public String encrypt(String valueToEncrypt, EncodingExecutionContext executionContext){
        return Base64.getEncoder().encodeToString(
                this.encrypt(valueToEncrypt.getBytes(StandardCharsets.UTF_8), executionContext)
        );
    }

    public byte[] encrypt(byte[] valueToEncrypt, EncodingExecutionContext executionContext){
            // Encryption runs first; wrapKey then fetches the cipher for this same configuration
            // from the context through getCipher.
            byte[] encryptedValue = executionContext.encrypt(valueToEncrypt, this.cipherConfiguration);

            // wrapKey writes its header only when one of that name is missing, so repeated calls
            // on one context add it once.
            if (wrappingCipherConfiguration != null) {
                keyWrapping.wrapKey(cipherConfiguration, wrappingCipherConfiguration, executionContext);
            }
            return encryptedValue;
    }

}
