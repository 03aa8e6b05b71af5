/*
 * Kafka Connect Converter that only works in the fromConnectData direction. It builds encryption
 * and tokenization from the upgraded configuration, turns the Connect value into bytes with an
 * inner converter chosen by the subclass, and hands those bytes plus an execution context to a
 * decoder. configure must be called before fromConnectData, which relies on the inner converter
 * and decoder that configure sets. Subclasses choose the inner converter and may wrap the default
 * decoder.
 */
package io.confluent.replicator.secured.decrypt;

import io.confluent.crypto.encoding.Decoder;
import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.PayloadDecoder;
import io.confluent.crypto.encoding.upgrade.UpgradeFactory;
import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.encryption.EncryptionBuilder;
import io.confluent.kafka.secured.common.tokenization.Tokenization;
import io.confluent.kafka.secured.common.tokenization.TokenizationBuilder;

import java.util.Map;
import java.util.Objects;

import org.apache.kafka.common.header.Headers;
import org.apache.kafka.connect.data.Schema;
import org.apache.kafka.connect.data.SchemaAndValue;
import org.apache.kafka.connect.storage.Converter;

public abstract class SecuredConverter implements Converter {

    public static final String CONFIGURATION_PREFIX = "";

    private Converter innerConverter;
    private Decoder<byte[], byte[]> decoder;

    /**
     * Built in configure but replaceable through the setters. fromConnectData reads them on every
     * call, so a later setter call changes the context of subsequent decodes.
     */
    private Encryption encryption;
    private Tokenization tokenization;

    /**
     * Getter to retrieve Encryption processing
     *
     * @return Encryption processing
     */
    public Encryption getEncryption() {
        return encryption;
    }

    /**
     * Setter to set up the Encryption
     *
     * @param encryption interface to Encryption processing
     */
    public void setEncryption(Encryption encryption) {
        this.encryption = encryption;
    }

    /**
     * Getter to retrieve Tokenization processing
     *
     * @return Tokenization processing
     */
    public Tokenization getTokenization() {
        return tokenization;
    }

    /**
     * Setter to set up Tokenization processing
     *
     * @param tokenization interface to Tokenization processing
     */
    public void setTokenization(Tokenization tokenization) {
        this.tokenization = tokenization;
    }

    /**
     * get configuration prefix ( for Encryption/Decryption property separation )
     *
     * @return immutable configuration prefix
     */
    public String getConfigurationPrefix() {
        // A fixed constant, so encryption, tokenization and every decoder stage read their
        // properties under the same prefix.
        return CONFIGURATION_PREFIX;
    }

    @Override
    public void configure(Map<String, ?> configs, boolean isKey) {
        // Every component below is configured with the upgraded map, not the raw configs.
        Map<String,?> conf = UpgradeFactory.getUpgrade().doUpgrade(configs);
        encryption = EncryptionBuilder.newBuilder()
                .withProperties(conf)
                .withPrefix(getConfigurationPrefix())
                .build();
        // Tokenization is built after encryption because its builder takes the encryption
        // instance.
        tokenization = TokenizationBuilder.newBuilder()
                .withEncryption(encryption)
                .withProperties(conf)
                .withPrefix(getConfigurationPrefix())
                .build();
        innerConverter = getInnerConverter();
        innerConverter.configure(conf, isKey);
        // Each configure call creates a new inner converter and decoder, replacing any earlier
        // ones.
        decoder = getDecoder(isKey);
        decoder.configure(conf);
    }

    @Override
    public byte[] fromConnectData(String topic, Headers headers, Schema schema, Object value) {
        // Calling this before configure throws NullPointerException here.
        Objects.requireNonNull(innerConverter);
        Objects.requireNonNull(decoder);

        // Byte arrays skip the inner converter and reach the decoder as is, while a String value
        // under StringConverter is encoded first. In both cases the context below still receives
        // the original value.
        final byte[] dataToDecode = value instanceof byte[]
                ? (byte []) value
                : innerConverter.fromConnectData(topic, headers, schema, value);

        return decoder.decode(dataToDecode,
                new EncodingExecutionContext(topic, headers, value,
                        encryption, tokenization));
    }

    @Override
    public byte[] fromConnectData(String topic, Schema schema, Object value) {
        return fromConnectData(topic, null, schema, value);
    }

    @Override
    public SchemaAndValue toConnectData(String topic, byte[] value) {
        return toConnectData(topic, null, value);
    }

    @Override
    public SchemaAndValue toConnectData(String topic, Headers headers, byte[] value) {
        // Reading back into Connect data is unsupported, so both toConnectData overloads end here
        // with IllegalStateException.
        throw new IllegalStateException("Converter used only for decryption.");
    }

    protected abstract Converter getInnerConverter();

    protected Decoder<byte[], byte[]> getDecoder(final boolean isKey) {
        return new PayloadDecoder(getConfigurationPrefix(), isKey);
    }
}
