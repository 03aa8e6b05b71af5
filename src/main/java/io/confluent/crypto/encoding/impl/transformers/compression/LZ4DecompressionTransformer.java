/*
 * Restores LZ4-compressed payloads using the original length the compressor stored in the headers.
 * When that header is absent, the payload is returned unchanged with a warning.
 */
package io.confluent.crypto.encoding.impl.transformers.compression;

import io.confluent.crypto.encoding.EncodingExecutionContext;

import java.util.Map;

import net.jpountz.lz4.LZ4Factory;
import net.jpountz.lz4.LZ4FastDecompressor;

import org.apache.kafka.common.header.Headers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LZ4DecompressionTransformer implements CompressionTransformer {

  private static final Logger LOGGER = LoggerFactory.getLogger(LZ4DecompressionTransformer.class);

  private LZ4FastDecompressor decompressor;

  /**
   * Lets a caller supply a decompressor in advance, which configure then keeps instead of creating
   * the default one.
   */
  public LZ4DecompressionTransformer setDecompressor(LZ4FastDecompressor decompressor) {
    this.decompressor = decompressor;
    return this;
  }

  @Override
  public byte[] transform(String topic, Headers headers, byte[] dataToDecompress,
      EncodingExecutionContext executionContext) {
    final int decompressedLength = getOriginalSizeFromHeaders(headers);
    if (decompressedLength == UNKNOWN_ORIGINAL_SIZE) {
      LOGGER.warn("Missing decompress length header. Data may not be compressed.");
      return dataToDecompress;
    }
    // The fast decompressor needs the exact original length. A header value of 1000, for example,
    // yields a 1000-byte array filled from the compressed input.
    byte[] restored = new byte[decompressedLength];
    decompressor.decompress(dataToDecompress, 0, restored, 0, decompressedLength);
    return restored;
  }

  @Override
  public void configure(Map<String, ?> map) {
    if (decompressor == null) {
      this.decompressor = LZ4Factory.fastestJavaInstance().fastDecompressor();
    }
  }

}
