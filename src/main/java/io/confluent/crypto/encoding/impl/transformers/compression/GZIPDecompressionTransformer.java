/*
 * Inflates a GZIP payload back to the original bytes. A null payload comes back as null, and the
 * length header is not consulted.
 */
package io.confluent.crypto.encoding.impl.transformers.compression;

import io.confluent.crypto.encoding.EncodingExecutionContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.kafka.common.header.Headers;

public class GZIPDecompressionTransformer implements CompressionTransformer {

  @Override
  public byte[] transform(final String topic, final Headers headers, final byte[] dataToDecompress,
      final EncodingExecutionContext executionContext) {
    if (dataToDecompress == null) {
      return null;
    }
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try (final GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(dataToDecompress))) {
      // Copies at most 8192 bytes per read until read returns -1 at end of stream, so a 20000-byte
      // result needs at least three reads.
      final byte[] buffer = new byte[8192];
      int r;
      while ((r = gzip.read(buffer)) >= 0) {
        baos.write(buffer, 0, r);
      }
    } catch (IOException e) {
      // Corrupt or non-GZIP input surfaces here as an unchecked exception.
      throw new RuntimeException(e);
    }

    return baos.toByteArray();
  }

  @Override
  public void configure(final Map<String, ?> map) {

  }
}
