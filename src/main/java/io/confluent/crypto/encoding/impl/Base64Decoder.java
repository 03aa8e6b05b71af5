/*
 * Base-64 decodes payload bytes when required. configure turns decoding on only when the payload
 * configuration, read through the configuration prefix, holds a non-empty decryption key;
 * otherwise decode returns the input array unchanged.
 */
package io.confluent.crypto.encoding.impl;

import io.confluent.crypto.encoding.Decoder;
import io.confluent.crypto.encoding.EncodingExecutionContext;

import java.util.Base64;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Decoder that base-64 decodes the binary data, if it needs to be decoded.
 */
public class Base64Decoder implements Decoder<byte[], byte[]> {
  private String configurationPrefix;
  private boolean shouldDecode;

  @Override
  public Decoder<byte[], byte[]> setIsKeyTransformer(boolean isKey) {
    // not a real translation, just passes bytes. does nothing.
    return this;
  }

  @Override
  public Decoder<byte[], byte[]> setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  /**
   * Before configure runs the flag is false, so bytes pass through. With decoding on, input that
   * is not valid base-64 makes the JDK decoder throw IllegalArgumentException.
   */
  @Override
  public byte[] decode(byte[] dataToDecode, EncodingExecutionContext executionContext) {
    return shouldDecode
        ? Base64.getDecoder().decode(dataToDecode)
        : dataToDecode;
  }

  @Override
  public void configure(Map<String, ?> map) {
    PayloadDecoderConfig config = new PayloadDecoderConfig(map, configurationPrefix);
    shouldDecode = StringUtils.isNotEmpty(config.getDecryptionKey());
  }
}
