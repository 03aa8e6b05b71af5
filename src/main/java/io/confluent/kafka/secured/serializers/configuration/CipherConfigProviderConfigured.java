/*
 * Adapter that answers every cipher question by asking a runtime cipher config provider for the
 * given execution context, so cipher name, properties and provider can differ per call. Validity
 * is reported as true without any check, since nothing is fixed at construction.
 */
package io.confluent.kafka.secured.serializers.configuration;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.kafka.secured.AbstractRuntimeCipherConfigProvider;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

/**
 * Cipher details supplied at runtime by a cipher config provider
 */
public class CipherConfigProviderConfigured implements CipherConfiguration {
  private final AbstractRuntimeCipherConfigProvider runtimeCipherConfigProvider;

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public String getCipherName(EncodingExecutionContext executionContext) {
    return runtimeCipherConfigProvider.getCipherName(executionContext);
  }

  @Override
  public CipherProperties getCipherProperties(EncodingExecutionContext executionContext) {
    return runtimeCipherConfigProvider.getKeyProperties(executionContext);
  }

  @Override
  public String getProviderName(EncodingExecutionContext executionContext) {
    return runtimeCipherConfigProvider.getProviderName(executionContext);
  }

  public CipherConfigProviderConfigured(AbstractRuntimeCipherConfigProvider runtimeCipherConfigProvider) {
    this.runtimeCipherConfigProvider = runtimeCipherConfigProvider;
  }
}
