/*
 * Base for encoders that run a list of transformers, chosen by a subclass, as one pipeline, in the
 * same way as the decoder base. configure builds the list through getTransformers, configures each
 * transformer with the whole map and stores a copy as the stages. encode passes the data through
 * them in list order, with topic and headers from the execution context. The prefix, key flag and
 * serialization types are only stored here for subclasses, which may read them while building the
 * list, so the setters must run before configure.
 */
package io.confluent.crypto.encoding.impl;

import io.confluent.crypto.encoding.CompositeTransformer;
import io.confluent.crypto.encoding.Encoder;
import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.Transformer;
import io.confluent.kafka.secured.serializers.SerializationTypes;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public abstract class AbstractEncoder<S, T> implements Encoder<S, T> {
  /**
   * Empty until configure runs, so calling encode before that throws IllegalStateException.
   */
  private final CompositeTransformer<S, T> compositeTransformer = new CompositeTransformer<>();
  private String configurationPrefix;
  private boolean isKeyEncoder;
  private SerializationTypes types;

  @Override
  public AbstractEncoder<S, T> setSerializationTypes(SerializationTypes types) {
    this.types = types;
    return this;
  }

  @Override
  public AbstractEncoder<S, T> setIsKeyTransformer(boolean isKey) {
    isKeyEncoder = isKey;
    return this;
  }

  @Override
  public AbstractEncoder<S, T> setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  public String getConfigurationPrefix() {
    return configurationPrefix;
  }

  public boolean isKeyEncoder() {
    return isKeyEncoder;
  }

  public SerializationTypes getSerializationTypes() {
    return types;
  }

  protected AbstractEncoder(String configurationPrefix, boolean isKeyEncoder, SerializationTypes types) {
    this.configurationPrefix = configurationPrefix;
    this.isKeyEncoder = isKeyEncoder;
    this.types = types;
  }

  @Override
  public void configure(Map<String, ?> map) {
    List<Transformer<Object, Object>> transformers = getTransformers(map);
    Objects.requireNonNull(transformers);
    // Each transformer receives the full map, not one filtered by prefix, and is configured before
    // it becomes a stage.
    transformers.forEach(t -> t.configure(map)); // configure all transformers.
    compositeTransformer.setStages(transformers);
  }

  @Override
  public T encode(S dataToEncode, EncodingExecutionContext executionContext) {
    return compositeTransformer.transform(
        executionContext.getTopic(),
        executionContext.getHeaders(),
        dataToEncode,
        executionContext);
  }

  /**
   * Gets transformers.
   * @param map configuration map
   * @return transformers
   */
  protected abstract List<Transformer<Object, Object>> getTransformers(
      Map<String, ?> map);
}
