package io.confluent.crypto.encoding.impl.transformers;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.Transformer;
import io.confluent.crypto.encoding.impl.transformers.compression.AlgorithmTypes;
import io.confluent.crypto.encoding.impl.transformers.compression.CompressionTransformer;

import java.util.Map;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;

/**
 * The main class which handles compression. Defers to {@link CompressionTransformer}.
 */
public class CompressTransformer implements Transformer<byte[], byte[]>, Configurable {

  private String configurationPrefix;

  private AlgorithmTypes algorithmType;

  /**
   * Set either through setCompressionTransformer or by configure. When it is set first, configure
   * leaves it unchanged.
   */
  private CompressionTransformer compressionTransformer;

  /**
   * Sets the {@link CompressionTransformer} to use, can override the instance to be used.
   *
   * @param compressionTransformer Instance of {@link CompressionTransformer} to use.
   * @return CompressTransformer instance with the {@link CompressionTransformer}
   * set.
   */
  public CompressTransformer setCompressionTransformer(CompressionTransformer
      compressionTransformer) {
    this.compressionTransformer = compressionTransformer;
    return this;
  }

  /**
   * Sets the algorithm type to use for obtaining the {@link CompressionTransformer}.
   *
   * @param algorithmType The {@link AlgorithmTypes} to be used.
   * @return CompressTransformer instance with the {@link AlgorithmTypes}
   * set.
   */
  public CompressTransformer setAlgorithmType(AlgorithmTypes algorithmType) {
    this.algorithmType = algorithmType;
    return this;
  }

  @Override
  public CompressTransformer setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }


  /**
   * An explicitly set CompressionTransformer wins over everything. Next comes an explicitly set
   * algorithm type, and "compression.type" is read only when both are unset.
   */
  @Override
  public void configure(Map<String, ?> configs) {
    // if compression transformer already set, ignore the config.
    if (compressionTransformer == null) {
      // if algorithm type is not set, then get from config
      if (algorithmType == null) {
        // Read only when no algorithm type was set, so a value given to setAlgorithmType overrides
        // the config.
        final CompressTransformerCfg config = new CompressTransformerCfg(configs, configurationPrefix);
        algorithmType = config.getAlgorithmType();
      }
      // need to get handler.
      compressionTransformer = algorithmType.getCompressionHandlerAndConfigure(configs, configurationPrefix);
    }
  }

  @Override
  public byte[] transform(String topic,
      Headers headers,
      byte[] source,
      EncodingExecutionContext executionContext) {
    // Precondition: configure has run or setCompressionTransformer was called. Otherwise the field
    // is still null.
    return this.compressionTransformer.transform(topic, headers, source, executionContext);
  }
}
