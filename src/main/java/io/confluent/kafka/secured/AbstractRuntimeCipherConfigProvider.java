package io.confluent.kafka.secured;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.kafka.secured.common.configuration.AbstractConfigurable;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;
import io.confluent.kafka.secured.serializers.utils.ClassLoaderUtils;

import java.util.Map;

/**
 * Cipher configuration reader.
 */
public abstract class AbstractRuntimeCipherConfigProvider extends AbstractConfigurable {

  /**
   * Returns cipher provider name based on execution context.
   *
   * @param encodingExecutionContext encoding context
   * @return cipher provider name
   */
  public abstract String getProviderName(EncodingExecutionContext encodingExecutionContext);

  /**
   * Cipher key name.
   *
   * @param encodingExecutionContext encoding execution context
   * @return cipher key name
   */
  public abstract String getCipherName(EncodingExecutionContext encodingExecutionContext);

  /**
   * Cipher initialization properties.
   *
   * @param encodingExecutionContext encoding execution context
   * @return cipher initialization properties
   */
  public abstract CipherProperties getKeyProperties(EncodingExecutionContext encodingExecutionContext);

  /**
   * Creates runtime cipher provider reader instance.
   *
   * @param props         properties for cipher config provider
   * @param prefix        property prefix
   * @param propertyToUse class property
   * @return newly instantiated config provider
   */
  public static AbstractRuntimeCipherConfigProvider createInstance(
      final Map<String, ?> props,
      String prefix,
      String propertyToUse
  ) {
    // The class is chosen through the property named by propertyToUse, read from props under
    // prefix. The instance is returned as this abstract type, so the configured class has to
    // extend it. Its getters take an execution context, which is built for each record, so a
    // subclass may answer differently per record.
    return ClassLoaderUtils.getInstance(
        propertyToUse,
        props,
        prefix
    );
  }
}
