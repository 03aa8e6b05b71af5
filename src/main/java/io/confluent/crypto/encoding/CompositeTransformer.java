package io.confluent.crypto.encoding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.header.Headers;

/**
 * Fluent composite transformer.
 * @param <S> source-type
 * @param <T> destination type.
 */
public class CompositeTransformer<S, T> implements Transformer<S, T>,
    Configurable, AutoCloseable {
  // the types of internal stages are erased.
  private List<Transformer<Object, Object>> stages;

  /**
   * Constructor.
   * @param stages stages of the composite transformer.
   */
  @SuppressWarnings("unchecked")
  public CompositeTransformer(List<Transformer<?, ?>> stages) {
    // The raw-List cast keeps the caller's list itself, not a copy, so later changes to that list
    // change this transformer's stages.
    this.stages = (List<Transformer<Object, Object>>)(List) stages;
  }

  /**
   * CTOR with transformers as arguments.
   * @param stages transformers.
   */
  public CompositeTransformer(Transformer<?, ?>... stages) {
    // Arrays.asList wraps the varargs array as a fixed-size list.
    this(Arrays.asList(stages));
  }

  /**
   * Default CTOR.
   */
  public CompositeTransformer() {
    // Stays unconfigured until configure or setStages runs; transform throws IllegalStateException
    // until then.
    this.stages = null;
  }

  @SuppressWarnings("unchecked")
  @Override
  public T transform(
      final String topic,
      Headers headers,
      S source,
      EncodingExecutionContext executionContext) {

    if (stages == null) {
      throw new IllegalStateException("Transformer not configured");
    }

    Object data = source;
    // Stages run in list order, and each output is the next input. An empty stage list returns the
    // source unchanged.
    for (Transformer<Object, Object> stage : stages) {
      data = stage.transform(topic, headers, data, executionContext);
    }

    // Unchecked cast; a wrong final type only fails where the caller uses the result.
    return (T) data;
  }

  @Override
  public void configure(Map<String, ?> config) {
    CompositeTransformerConfig cfg =
        new CompositeTransformerConfig(config);
    this.setStages(cfg.getStages());
  }

  @Override
  public void close() {
    if (this.stages != null) {
      for (Transformer<?, ?> stage : this.stages) {
        if (stage instanceof AutoCloseable) {
          // Close failures are swallowed so that every later closeable stage still gets closed.
          try {
            ((AutoCloseable) stage).close();
          } catch (Exception e) {
            // ignore
          }
        }
      }
    }
  }

  /**
   * Compose a next stage of transformation. This creates a new composite transformer
   * with this stage added.
   * @param stage the stage.
   * @param <Q> the resultant type.
   * @return composite transformer.
   */
  public <Q> CompositeTransformer<S, Q> compose(Transformer<T, Q> stage) {
    // now, compose the current stages.
    List<Transformer<?, ?>> stages = new ArrayList<>(this.stages.size() + 1);
    // The stages are copied into a new transformer, so this one keeps its own stage list.
    stages.addAll(this.stages);
    stages.add(stage);
    return new CompositeTransformer<>(stages);
  }

  /**
   * Sets stages array.
   * @param stages array of stages
   * @return this.
   */
  @SuppressWarnings("unchecked")
  public CompositeTransformer<S, T> setStages(Transformer<?, ?>... stages) {
    this.stages = (List<Transformer<Object, Object>>)(List) Arrays.asList(stages);
    return this;
  }

  /**
   * Sets stage list.
   * @param stages list of stages.
   * @return this.
   */
  public CompositeTransformer<S, T> setStages(List<Transformer<Object, Object>> stages) {
    if (stages == null) {
      this.stages = null;
    } else {
      // A copy keeps later changes to the caller's list out. Passing null puts the transformer
      // back in the unconfigured state.
      this.stages = new ArrayList<>(stages);
    }
    return this;
  }

  /**
   * Gives a composite transformer of two stages.
   * @param stage1 1st stage.
   * @param stage2 second stage.
   * @param <S> source type.
   * @param <T> intermediate type.
   * @param <Q> target type.
   * @return composite transformer.
   */
  public static <S, T, Q> CompositeTransformer<S, Q> of(
      Transformer<S, T> stage1, Transformer<T, Q> stage2) {
    return new CompositeTransformer<>(stage1, stage2);
  }

  /**
   * Creates a no-op composite transformer.
   * @param <S> type of source.
   * @return composite transformer which does nothing.
   */
  public static <S> CompositeTransformer<S, S> noop() {
    return new CompositeTransformer<>(Collections.emptyList());
  }
}
