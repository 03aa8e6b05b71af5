/*
 * Compresses a record payload with Snappy and stores its uncompressed length in the record
 * headers. A null payload comes back as null, and the headers are left unchanged.
 */
package io.confluent.crypto.encoding.impl.transformers.compression;

import io.confluent.crypto.encoding.EncodingExecutionContext;

import java.io.IOException;
import java.util.Map;

import org.apache.kafka.common.header.Headers;
import org.xerial.snappy.Snappy;

public class SnappyCompressionTransformer implements CompressionTransformer {

  @Override
  public byte[] transform(String topic, Headers headers, byte[] dataToCompress,
      EncodingExecutionContext executionContext) {
    if (dataToCompress == null) {
      return null;
    }
    final byte[] compressed;
    try {
      compressed = Snappy.compress(dataToCompress);
    } catch (IOException e) {
      // Snappy signals failure with a checked IOException, which transform cannot declare, so it
      // is rethrown unchecked.
      throw new RuntimeException(e);
    }

    // This runs only after compression succeeds, so a failed compression adds no header. The
    // stored size is the input length before compression, for example 1000 for a 1000-byte
    // payload.
    addOriginalSizeToHeaders(dataToCompress.length, headers);
    return compressed;
  }

  @Override
  public void configure(Map<String, ?> map) {
    //No-Op
  }
}
