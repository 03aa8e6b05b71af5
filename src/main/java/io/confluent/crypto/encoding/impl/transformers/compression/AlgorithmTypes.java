/*
 * Maps each compression algorithm name to two factories, one building a compressor and one a
 * decompressor, both typed as CompressionTransformer. Callers resolve a name with fromString and
 * then ask the constant for a handler. Each request builds a fresh instance, sets its
 * configuration prefix and configures it from the given map before returning it.
 */
package io.confluent.crypto.encoding.impl.transformers.compression;

import java.util.Map;
import java.util.function.Supplier;

public enum AlgorithmTypes {
  LZ4("LZ4", LZ4CompressionTransformer::new, LZ4DecompressionTransformer::new),
  GZIP("GZIP", GZIPCompressionTransform::new, GZIPDecompressionTransformer::new),
  SNAPPY("SNAPPY", SnappyCompressionTransformer::new, SnappyDecompressionTransformer::new),
  ZSTD("ZSTD", ZSTDCompressionTransformer::new, ZSTDDecompressionTransformer::new);

  /**
   * Upper-case name that toString returns and that fromString compares against case-insensitively.
   */
  private final String value;
  private final Supplier<CompressionTransformer> compressionSupplier;
  private final Supplier<CompressionTransformer> decompressionSupplier;

  AlgorithmTypes(final String value,
      Supplier<CompressionTransformer> compressionSupplier,
      Supplier<CompressionTransformer> decompressionSupplier) {
    this.value = value;
    this.compressionSupplier = compressionSupplier;
    this.decompressionSupplier = decompressionSupplier;
  }

  public CompressionTransformer getCompressionHandlerAndConfigure(Map<String, ?> config,
      String configurationPrefix) {
    // The prefix is set before configure because the LZ4 and ZSTD compressors read their prefixed
    // settings inside configure.
    final CompressionTransformer
        handler =
        compressionSupplier.get().setConfigurationPrefix(configurationPrefix);
    handler.configure(config);
    return handler;
  }

  public CompressionTransformer getDecompressionHandlerAndConfigure(Map<String, ?> config,
      String configurationPrefix) {
    final CompressionTransformer
        handler =
        decompressionSupplier.get().setConfigurationPrefix(configurationPrefix);
    handler.configure(config);
    return handler;
  }

  @Override
  public String toString() {
    return value;
  }

  /**
   * An unmatched name falls back to LZ4, so "zstd" gives ZSTD but "brotli" gives LZ4. A null value
   * fails on the first equalsIgnoreCase call.
   */
  public static AlgorithmTypes fromString(final String value) {
    if (value.equalsIgnoreCase(LZ4.toString())) {
      return LZ4;
    } else if (value.equalsIgnoreCase(GZIP.toString())) {
      return GZIP;
    } else if (value.equalsIgnoreCase(SNAPPY.toString())) {
      return SNAPPY;
    } else if(value.equalsIgnoreCase(ZSTD.toString())) {
      return ZSTD;
    } else {
      return LZ4;
    }
  }
}
