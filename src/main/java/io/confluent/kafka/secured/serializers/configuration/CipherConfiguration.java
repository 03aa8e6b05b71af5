/*
 * Contract for where cipher settings come from: a validity check plus cipher name, cipher
 * properties and provider name, each looked up for an encoding execution context.
 */
package io.confluent.kafka.secured.serializers.configuration;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

public interface CipherConfiguration {
  boolean isValid();

  String getCipherName(EncodingExecutionContext executionContext);
  CipherProperties getCipherProperties(EncodingExecutionContext executionContext);
  String getProviderName(EncodingExecutionContext executionContext);
}
