/*
 * Reverses Snappy compression of a record payload and returns the original bytes. A null payload
 * stays null, and the headers are neither read nor changed.
 */
package io.confluent.crypto.encoding.impl.transformers.compression;

import io.confluent.crypto.encoding.EncodingExecutionContext;

import java.io.IOException;
import java.util.Map;

import org.apache.kafka.common.header.Headers;
import org.xerial.snappy.Snappy;

public class SnappyDecompressionTransformer implements CompressionTransformer {

  @Override
  public byte[] transform(final String topic, final Headers headers, final byte[] dataToDecompress,
      final EncodingExecutionContext executionContext) {
    if (dataToDecompress == null) {
      return null;
    }
    try {
      return Snappy.uncompress(dataToDecompress);
    } catch (IOException e) {
      // Any IOException from Snappy, such as one for bytes that are not valid Snappy data, is
      // rethrown unchecked because transform declares no checked exceptions.
      throw new RuntimeException(e);
    }
  }

  @Override
  public void configure(final Map<String, ?> map) {

  }
}
