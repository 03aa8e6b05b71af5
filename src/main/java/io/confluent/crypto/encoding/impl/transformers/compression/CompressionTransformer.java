/*
 * Shared contract for byte-array compressors and decompressors. It also stores the uncompressed
 * length in a Kafka record header, so a decompressor that needs the exact size can read it back.
 */
package io.confluent.crypto.encoding.impl.transformers.compression;

import io.confluent.crypto.encoding.Transformer;
import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;

public interface CompressionTransformer extends Transformer<byte[], byte[]>, Configurable {
  String COMPRESS_LENGTH = "compress/length";
  int UNKNOWN_ORIGINAL_SIZE = -1;

  /**
   * Ignores the prefix and returns this. Implementations whose configure reads prefixed settings
   * override it.
   */
  @Override
  default CompressionTransformer setConfigurationPrefix(String configurationPrefix) {
    //No-Op
    return this;
  }

  default void addOriginalSizeToHeaders(int length, Headers headers) {
    HeadersUtils.setIntegerIfMissing(headers, COMPRESS_LENGTH, () -> length);
  }

  default int getOriginalSizeFromHeaders(Headers headers) {
    Integer size = HeadersUtils.getInteger(headers, COMPRESS_LENGTH);
    return size == null ? UNKNOWN_ORIGINAL_SIZE : size;
  }
}
