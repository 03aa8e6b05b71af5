/*
 * Compresses payloads with zstd-jni at the configured level and records the original length in the
 * headers.
 */
package io.confluent.crypto.encoding.impl.transformers.compression;

import com.github.luben.zstd.Zstd;

import io.confluent.crypto.encoding.EncodingExecutionContext;

import java.util.Map;

import org.apache.kafka.common.header.Headers;

public class ZSTDCompressionTransformer implements CompressionTransformer {

  /**
   * -10 means not yet configured. Because it lies outside the allowed -5..22 range, configure
   * loads the setting only on its first call.
   */
  private int compressionRatio = -10;

  private String configurationPrefix;

  @Override
  public ZSTDCompressionTransformer setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  @Override
  public byte[] transform(final String topic, final Headers headers, final byte[] data,
      final EncodingExecutionContext executionContext) {
    if (data == null) {
      return null;
    }

    // The header is written before compressing. A null payload returns early and records nothing.
    addOriginalSizeToHeaders(data.length, headers);

    return Zstd.compress(data, compressionRatio);
  }

  @Override
  public void configure(final Map<String, ?> map) {
    if (compressionRatio == -10) {
      final ZSTDCompressionCfg compressionCfg = new ZSTDCompressionCfg(map, configurationPrefix);
      this.compressionRatio = compressionCfg.getInt(ZSTDCompressionCfg.COMPRESSION_LEVEL);
    }
  }
}
