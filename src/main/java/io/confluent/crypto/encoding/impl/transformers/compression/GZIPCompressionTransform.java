/*
 * Compresses a record payload with GZIP and records the original length in the headers.
 */
package io.confluent.crypto.encoding.impl.transformers.compression;

import io.confluent.crypto.encoding.EncodingExecutionContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.kafka.common.header.Headers;

public class GZIPCompressionTransform implements CompressionTransformer {

  @Override
  public byte[] transform(String topic, Headers headers, byte[] dataToCompress,
      EncodingExecutionContext executionContext) {
    if (dataToCompress == null) {
      return null;
    }
    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Closing the stream at the end of the try block writes the GZIP trailer, so the buffer is
    // read only afterwards. An I/O failure is rethrown as an unchecked exception.
    try (final GZIPOutputStream gzip = new GZIPOutputStream(baos)) {
      gzip.write(dataToCompress);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }

    addOriginalSizeToHeaders(dataToCompress.length, headers);
    return baos.toByteArray();
  }

  @Override
  public void configure(Map<String, ?> map) {
    //No-Op
  }
}
