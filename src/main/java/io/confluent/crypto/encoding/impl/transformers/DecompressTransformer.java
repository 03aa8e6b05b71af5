package io.confluent.crypto.encoding.impl.transformers;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.Transformer;
import io.confluent.crypto.encoding.impl.transformers.compression.AlgorithmTypes;
import io.confluent.crypto.encoding.impl.transformers.compression.CompressionTransformer;

import java.util.Map;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * De-compression wrapper, uses the {@link CompressionTransformer} to perform
 * decompression task.
 */
public class DecompressTransformer implements Transformer<byte[], byte[]>, Configurable {

  /**
   * Declared but not referenced by the methods shown.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(DecompressTransformer.class);
  private String configurationPrefix;

  private AlgorithmTypes algorithmType;

  /**
   * Set either by setDecompressionTransformer or lazily by configure. A preset instance makes
   * configure skip all config reading.
   */
  private CompressionTransformer decompressionTransformer;

  /**
   * Sets the {@link CompressionTransformer} to use, can override the instance to be used.
   *
   * @param decompressionTransformer Instance of {@link CompressionTransformer} to use.
   * @return DecompressTransformer instance with the {@link CompressionTransformer}
   * set.
   */
  public DecompressTransformer setDecompressionTransformer(CompressionTransformer
      decompressionTransformer) {
    this.decompressionTransformer = decompressionTransformer;
    return this;
  }

  /**
   * Sets the algorithm type to use for obtaining the {@link CompressionTransformer}.
   *
   * @param algorithmType The {@link AlgorithmTypes} to be used.
   * @return DecompressTransformer instance with the {@link AlgorithmTypes}
   * set.
   */
  public DecompressTransformer setAlgorithmType(AlgorithmTypes algorithmType) {
    this.algorithmType = algorithmType;
    return this;
  }

  @Override
  public DecompressTransformer setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  /**
   * Overriding the Configurable interface to configure {@link CompressionTransformer} to
   * use for decompression.
   *
   * @param configs Name value pairs for configuring the transformer.
   */
  @Override
  public void configure(Map<String, ?> configs) {
    // if decompression transformer already set, ignore the config.
    if (decompressionTransformer == null) {
      // if algorithm type is not set, then get from config
      if (algorithmType == null) {
        // This is built only when neither a transformer nor an algorithm type was preset. It reads
        // "decompression.type", not "compression.type".
        final DecompressTransformerCfg config =
            new DecompressTransformerCfg(configs, configurationPrefix);
        algorithmType = config.getAlgorithmType();
      }
      // need to get handler.
      decompressionTransformer =
          algorithmType.getDecompressionHandlerAndConfigure(configs, configurationPrefix);

    }
  }

  @Override
  public byte[] transform(String topic, Headers headers, byte[] source,
      EncodingExecutionContext executionContext) {
    // Precondition: configure has run or a decompression transformer was set. Otherwise the field
    // is null.
    return decompressionTransformer.transform(topic, headers, source, executionContext);
  }
}
