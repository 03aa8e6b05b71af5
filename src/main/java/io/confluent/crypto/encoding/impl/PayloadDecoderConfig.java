/*
 * Declares and parses the decoder settings with Kafka's AbstractConfig: three optional strings for
 * the verify key, the decryption key and the decompression codec, plus a boolean decompression
 * switch. PayloadDecoder reads these getters to decide which steps to build.
 */
package io.confluent.crypto.encoding.impl;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

public class PayloadDecoderConfig extends AbstractConfig {
    public final static String VERIFY_KEY = "verify.key";
    public final static String VERIFY_KEY_DOC = "Key used by the provider to validate the received signature.";

    public final static String DECRYPTION_KEY = "decryption.key";
    public final static String DECRYPTION_KEY_DOC = "The key used to decrypt the content.";

    public final static String DECOMPRESSION_TYPE = "decompression.type";
    public final static String DECOMPRESSION_TYPE_DOC = "Compression codec.";

    public final static String DECOMPRESSION_ENABLED = "decompression";
    public final static String DECOMPRESSION_ENABLED_DOC = "Set to true if decompression enabled.";

    /**
     * The string settings default to null, so an absent key is valid and reads back as null
     * instead of failing validation, and the boolean defaults to false. A value of the wrong type,
     * such as a non-boolean for decompression, makes the Kafka base constructor throw a
     * configuration error.
     */
    private final static ConfigDef configDef =
            new ConfigDef()
                    .define(VERIFY_KEY, ConfigDef.Type.STRING, null, ConfigDef.Importance.HIGH, VERIFY_KEY_DOC)
                    .define(DECRYPTION_KEY, ConfigDef.Type.STRING, null, ConfigDef.Importance.HIGH, DECRYPTION_KEY_DOC)
                    .define(DECOMPRESSION_TYPE, ConfigDef.Type.STRING, null, ConfigDef.Importance.HIGH, DECOMPRESSION_TYPE_DOC)
                    .define(DECOMPRESSION_ENABLED, ConfigDef.Type.BOOLEAN, false, ConfigDef.Importance.HIGH, DECOMPRESSION_ENABLED_DOC);


    private final String configurationPrefix;

    public String getConfigurationPrefix() {
        return configurationPrefix;
    }

    /**
     * Key used to verify the payload signature; verification is applied when it is set
     */
    public String getVerifyKey() {
        return this.getString(VERIFY_KEY);
    }

    /**
     * Key used to decrypt the payload; decryption is applied when it is set
     */
    public String getDecryptionKey() {
        return this.getString(DECRYPTION_KEY);
    }

    /**
     * Specifies the type of compression used
     */
    public String getDecompressionType() {
        return this.getString(DECOMPRESSION_TYPE);
    }

    /**
     * Defaults to false, so decompression depends only on the type setting unless this is set to
     * true.
     */
    public boolean isDecompressionEnabled() {
        return this.getBoolean(DECOMPRESSION_ENABLED);
    }

    public PayloadDecoderConfig(Map<String, ?> originals,
                                String configurationPrefix) {
        // The originals pass through ConfigurationUtils.withPrefix with this prefix before being
        // parsed against configDef, and the final true asks AbstractConfig to log the resulting
        // values.
        super(configDef, ConfigurationUtils.withPrefix(originals, configurationPrefix), true);
        this.configurationPrefix = configurationPrefix;
    }
}
