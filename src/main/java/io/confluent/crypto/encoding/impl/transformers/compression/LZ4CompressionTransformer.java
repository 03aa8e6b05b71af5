/*
 * Compresses payloads with lz4-java, choosing fast or high-compression mode from configuration. It
 * stores the uncompressed length in the headers because a raw LZ4 block does not record its
 * original size for the decompressor.
 */
package io.confluent.crypto.encoding.impl.transformers.compression;

import io.confluent.crypto.encoding.EncodingExecutionContext;

import java.util.Arrays;
import java.util.Map;

import net.jpountz.lz4.LZ4Compressor;
import net.jpountz.lz4.LZ4Factory;

import org.apache.kafka.common.header.Headers;

public class LZ4CompressionTransformer implements CompressionTransformer {

  /**
   * -1 means no level has been chosen, and configure reads the setting only while the value is
   * still -1.
   */
  private int compressionLevel = -1;
  private String configurationPrefix;
  private LZ4Compressor compressor;

  @Override
  public LZ4CompressionTransformer setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  @Override
  public byte[] transform(String topic, Headers headers, byte[] dataToCompress,
      EncodingExecutionContext executionContext) {
    final int decompressedLength = dataToCompress.length;
    // Allocates the worst-case output size, then trims the result to the actual compressed length
    // so the returned array has no trailing slack.
    final int maxCompressedLength = compressor.maxCompressedLength(decompressedLength);
    byte[] compressed = new byte[maxCompressedLength];
    int compressedLength = compressor.compress(dataToCompress, 0, decompressedLength, compressed, 0, maxCompressedLength);
    addOriginalSizeToHeaders(decompressedLength, headers);
    return Arrays.copyOf(compressed, compressedLength);
  }

  @Override
  public void configure(Map<String, ?> map) {
    // The compressor is built once, so later configure calls leave it unchanged.
    if (compressor == null) {
      if (compressionLevel == -1) {
        final LZ4CompressionCfg lz4CompressionCfg = new LZ4CompressionCfg(map, configurationPrefix);
        compressionLevel = lz4CompressionCfg.getInt(LZ4CompressionCfg.COMPRESSION_LEVEL);
      }
      // High compression levels are capped at 17
      compressor =
          compressionLevel > -1 ?
              LZ4Factory.fastestJavaInstance().highCompressor(Math.min(compressionLevel, 17)) :
              LZ4Factory.fastestJavaInstance().fastCompressor();
    }
  }
}
