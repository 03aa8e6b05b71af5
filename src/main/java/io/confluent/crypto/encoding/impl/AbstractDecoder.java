/*
 * Base for decoders that run a list of transformers, chosen by a subclass, as one pipeline.
 * configure asks the subclass for the list, configures every transformer with the same map and
 * stores a copy as the stages. decode then passes the data through them in list order, taking
 * topic and headers from the execution context. Set the key flag and prefix before configure,
 * since subclasses may read them while building the list.
 */
package io.confluent.crypto.encoding.impl;

import io.confluent.crypto.encoding.CompositeTransformer;
import io.confluent.crypto.encoding.Decoder;
import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.Transformer;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class AbstractDecoder<S, T> implements Decoder<S, T> {

  private String configurationPrefix;

  private boolean isKeyDecoder;

  /**
   * Starts with no stages, so calling decode before configure throws IllegalStateException.
   */
  private final CompositeTransformer<S, T> compositeTransformer = new CompositeTransformer<>();

  @Override
  public AbstractDecoder<S, T> setIsKeyTransformer(boolean isKey) {
    isKeyDecoder = isKey;
    return this;
  }

  @Override
  public AbstractDecoder<S, T> setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  public String getConfigurationPrefix() {
    return configurationPrefix;
  }

  public boolean isKeyDecoder() {
    return isKeyDecoder;
  }

  protected AbstractDecoder(String configurationPrefix, boolean isKeyDecoder) {
    this.configurationPrefix = configurationPrefix;
    this.isKeyDecoder = isKeyDecoder;
  }

  @Override
  public T decode(S dataToDecode, EncodingExecutionContext executionContext) {
    return compositeTransformer.transform(
        executionContext.getTopic(),
        executionContext.getHeaders(),
        dataToDecode,
        executionContext);
  }

  @Override
  public void configure(Map<String, ?> map) {
    List<Transformer<Object, Object>> transformers = getTransformers(map);
    // A null list from the subclass fails here with NullPointerException instead of later in
    // decode.
    Objects.requireNonNull(transformers);
    transformers.forEach(t -> t.configure(map)); // configure all transformers.
    compositeTransformer.setStages(transformers);
  }

  /**
   * Gets transformers.
   * @param map configuration map
   * @return transformers
   */
  protected abstract List<Transformer<Object, Object>> getTransformers(
      Map<String, ?> map);
}
