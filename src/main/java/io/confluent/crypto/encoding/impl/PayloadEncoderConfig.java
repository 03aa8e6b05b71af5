/*
 * Declares and parses the encoder settings through Kafka's AbstractConfig: optional strings for
 * the signing key, the encryption key and the compression codec, plus a boolean compression
 * switch. PayloadEncoder uses these getters to choose which transformers to build.
 */
package io.confluent.crypto.encoding.impl;

import io.confluent.kafka.secured.common.configuration.ConfigurationUtils;

import java.util.Map;

import org.apache.kafka.common.config.AbstractConfig;
import org.apache.kafka.common.config.ConfigDef;

public class PayloadEncoderConfig extends AbstractConfig {
    public final static String SIGNING_KEY = "signing.key";
    public final static String SIGNING_KEY_DOC = "Key used by the provider to compute the signature.";

    public final static String ENCRYPTION_KEY = "encryption.key";
    public final static String ENCRYPTION_KEY_DOC = "The key used to encrypt the content.";

    public final static String COMPRESSION_TYPE = "compression.type";
    public final static String COMPRESSION_TYPE_DOC = "Compression codec.";

    public final static String COMPRESSION_ENABLED = "compression";
    public final static String COMPRESSION_ENABLED_DOC = "Set to true if compression enabled.";

    /**
     * Each string defaults to null, so leaving a key out is valid and reads back as null, and
     * compression defaults to false. A value Kafka cannot parse as the declared type fails in the
     * constructor with a configuration error.
     */
    private final static ConfigDef configDef =
            new ConfigDef()
                    .define(SIGNING_KEY, ConfigDef.Type.STRING, null, ConfigDef.Importance.HIGH, SIGNING_KEY_DOC)
                    .define(ENCRYPTION_KEY, ConfigDef.Type.STRING, null, ConfigDef.Importance.HIGH, ENCRYPTION_KEY_DOC)
                    .define(COMPRESSION_TYPE, ConfigDef.Type.STRING, null, ConfigDef.Importance.HIGH, COMPRESSION_TYPE_DOC)
                    .define(COMPRESSION_ENABLED, ConfigDef.Type.BOOLEAN, false, ConfigDef.Importance.HIGH, COMPRESSION_ENABLED_DOC);


    private final String configurationPrefix;

    public String getConfigurationPrefix() {
        return configurationPrefix;
    }

    /**
     * Key used to sign the payload; signing is applied when it is set
     */
    public String getSigningKey() {
        return this.getString(SIGNING_KEY);
    }

    /**
     * Key used to encrypt the payload; encryption is applied when it is set
     */
    public String getEncryptionKey() {
        return this.getString(ENCRYPTION_KEY);
    }

    /**
     * Specifies the type of compression desired
     */
    public String getCompressionType() {
        return this.getString(COMPRESSION_TYPE);
    }

    /**
     * Returns only the boolean switch. PayloadEncoder also enables compression when a compression
     * type is given, even if this returns false.
     */
    public boolean getCompressionEnabled() {
        return this.getBoolean(COMPRESSION_ENABLED);
    }

    public PayloadEncoderConfig(Map<String, ?> originals,
                                String configurationPrefix) {
        // The originals first go through ConfigurationUtils.withPrefix with the given prefix, then
        // Kafka validates them against configDef; true asks the base class to log the parsed
        // values.
        super(configDef, ConfigurationUtils.withPrefix(originals, configurationPrefix), true);
        this.configurationPrefix = configurationPrefix;
    }
}
