/*
 * Base-64 encodes payload bytes when required. configure turns encoding on only when the payload
 * configuration under the configuration prefix has a non-empty encryption key; with it off, encode
 * returns the same array.
 */
package io.confluent.crypto.encoding.impl;

import io.confluent.crypto.encoding.Encoder;
import io.confluent.crypto.encoding.EncodingExecutionContext;

import java.util.Base64;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Encoder that base-64 encodes the binary data, if an encryption key is configured.
 */
public class Base64Encoder implements Encoder<byte[], byte[]> {
  private String configurationPrefix;
  private boolean shouldEncode;

  @Override
  public Encoder<byte[], byte[]> setIsKeyTransformer(boolean isKey) {
    // not a real translation, just passes bytes. does nothing.
    return this;
  }

  /**
   * Set the prefix before configure, because configure reads the key through it.
   */
  @Override
  public Encoder<byte[], byte[]> setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  /**
   * With encoding on, the output holds four bytes for every three input bytes, rounded up with
   * padding, so 5 bytes become 8.
   */
  @Override
  public byte[] encode(byte[] dataToEncode, EncodingExecutionContext executionContext) {
    return shouldEncode
        ? Base64.getEncoder().encode(dataToEncode)
        : dataToEncode;
  }

  @Override
  public void configure(Map<String, ?> map) {
    PayloadEncoderConfig config = new PayloadEncoderConfig(map, configurationPrefix);
    shouldEncode = StringUtils.isNotEmpty(config.getEncryptionKey());
  }
}
