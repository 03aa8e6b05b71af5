/*
 * Decompresses zstd payloads, taking the output size from the zstd frame and not from the length
 * header.
 */
package io.confluent.crypto.encoding.impl.transformers.compression;

import com.github.luben.zstd.Zstd;
import com.github.luben.zstd.ZstdException;

import io.confluent.crypto.encoding.EncodingExecutionContext;

import java.util.Map;

import org.apache.kafka.common.header.Headers;

public class ZSTDDecompressionTransformer implements CompressionTransformer {

  @Override
  public byte[] transform(final String topic, final Headers headers, final byte[] data,
      final EncodingExecutionContext executionContext) {
    if (data == null) {
      return null;
    }
    final long size = Zstd.decompressedSize(data);
    // The size is a long, but the output is an int-indexed array, so sizes above Integer.MAX_VALUE
    // are rejected before decompressing. Zstd errors are rethrown as unchecked exceptions.
    if (size > Integer.MAX_VALUE) {
      throw new RuntimeException();
    }
    try {
      return Zstd.decompress(data, (int) Zstd.decompressedSize(data));
    } catch (ZstdException ze) {
      throw new RuntimeException(ze);
    }
  }

  @Override
  public void configure(final Map<String, ?> map) {

  }
}
