/*
 * Tests that a byte pipeline of CompositeTransformer stages, built either from "stages"
 * configuration or composed in code, compresses then encrypts, and that the reverse pipeline
 * restores the input. Both tests share one execution context whose Encryption defines a single key
 * named "data", and both end in assertRoundTrip.
 */
package io.confluent.crypto.encoding;

import static io.confluent.kafka.secured.TestSettings.contains;
import static io.confluent.kafka.secured.TestSettings.newKey;
import static io.confluent.kafka.secured.TestSettings.props;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.confluent.crypto.encoding.impl.transformers.CompressTransformer;
import io.confluent.crypto.encoding.impl.transformers.DecompressTransformer;
import io.confluent.crypto.encoding.impl.transformers.DecryptTransformer;
import io.confluent.crypto.encoding.impl.transformers.EncryptTransformer;
import io.confluent.crypto.encoding.impl.transformers.compression.AlgorithmTypes;
import io.confluent.kafka.secured.common.encryption.EncryptionBuilder;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.header.internals.RecordHeaders;
import org.junit.jupiter.api.Test;

/**
 * Transformer pipelines assembled from configuration and in code.
 */
class CompositeTransformerTest {
  private static final String TOPIC = "audit";
  /**
   * "user=alice action=login " is 24 characters, so 40 repeats give 960 bytes of highly repetitive
   * text, which compresses well below the quarter-size bound checked later.
   */
  private static final String CLEAR = "user=alice action=login ".repeat(40);

  private final Headers headers = new RecordHeaders();
  /**
   * The only key, "data", is defined as cipher.data.key; the encrypt and decrypt stages refer to
   * it by name through encryption.key and decryption.key.
   */
  private final EncodingExecutionContext context = new EncodingExecutionContext(TOPIC, headers,
      CLEAR, EncryptionBuilder.newBuilder().withProperties(props("cipher.data.key", newKey())).build(),
      null);

  @Test
  void stagesFromConfigurationCompressThenEncryptAndBack() {
    CompositeTransformer<byte[], byte[]> encode = new CompositeTransformer<>();
    encode.configure(props("stages", "compress,encrypt",
        "stage.compress", CompressTransformer.class.getName(),
        "stage.compress.compression.type", "GZIP",
        "stage.encrypt", EncryptTransformer.class.getName(),
        "stage.encrypt.encryption.key", "data"));
    // Gives the compressed-only output for comparison, which shows that the full pipeline changed
    // the bytes after compression.
    CompositeTransformer<byte[], byte[]> compressOnly = new CompositeTransformer<>();
    compressOnly.configure(props("stages", "compress",
        "stage.compress", CompressTransformer.class.getName(),
        "stage.compress.compression.type", "GZIP"));
    CompositeTransformer<byte[], byte[]> decode = new CompositeTransformer<>();
    // The stage list is written with a space after the comma, so the round trip passes only if
    // both stages still resolve.
    decode.configure(props("stages", "decrypt, decompress",
        "stage.decrypt", DecryptTransformer.class.getName(),
        "stage.decrypt.decryption.key", "data",
        "stage.decompress", DecompressTransformer.class.getName(),
        "stage.decompress.decompression.type", "GZIP"));

    assertRoundTrip(encode, decode, compressOnly);
  }

  @Test
  void stagesInCodeComposeTheSamePipeline() {
    // ZSTD is used here, while the configuration test uses GZIP; each compress stage must be
    // paired with a decompress stage of the same type.
    CompressTransformer compress = new CompressTransformer().setAlgorithmType(AlgorithmTypes.ZSTD);
    compress.configure(Map.of());
    EncryptTransformer encrypt = new EncryptTransformer();
    encrypt.configure(Map.of("encryption.key", "data"));
    DecryptTransformer decrypt = new DecryptTransformer();
    decrypt.configure(Map.of("decryption.key", "data"));
    DecompressTransformer decompress = new DecompressTransformer().setAlgorithmType(AlgorithmTypes.ZSTD);
    decompress.configure(Map.of());

    // The encoder is composed with noop, and the round trip must still hold; the plain compress
    // stage serves as the compressed-only reference.
    assertRoundTrip(CompositeTransformer.of(compress, encrypt).compose(CompositeTransformer.noop()),
        CompositeTransformer.of(decrypt, decompress), compress);
  }

  private void assertRoundTrip(Transformer<byte[], byte[]> encode, Transformer<byte[], byte[]> decode,
      Transformer<byte[], byte[]> compressOnly) {
    byte[] clear = CLEAR.getBytes(StandardCharsets.UTF_8);
    byte[] encoded = encode.transform(TOPIC, headers, clear, context);

    assertFalse(contains(encoded, "alice"));
    assertFalse(Arrays.equals(compressOnly.transform(TOPIC, headers, clear, context), encoded),
        "encrypted after compression");
    // With 960 clear bytes, the encoded output must be under 240 bytes.
    assertTrue(encoded.length < clear.length / 4, "compressed");
    assertArrayEquals(clear, decode.transform(TOPIC, headers, encoded, context));
  }
}
