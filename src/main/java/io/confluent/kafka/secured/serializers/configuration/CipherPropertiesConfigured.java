/*
 * Holds a fixed cipher name, provider name and cipher properties, read once from a config map or
 * given directly. It returns them unchanged for any execution context and is valid only when a
 * cipher name is present.
 */
package io.confluent.kafka.secured.serializers.configuration;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads configs for CipherProperties Object
 */
public class CipherPropertiesConfigured implements CipherConfiguration {
  /**
   * All three fields are set once in a constructor; a missing config entry leaves a name field
   * null.
   */
  private final String cipherName;
  private final String providerName;
  private final CipherProperties cipherProperties;

  @Override
  public boolean isValid() {
    // Only the cipher name is checked, so a null or empty provider name or properties still count
    // as valid.
    return StringUtils.isNotEmpty(cipherName);
  }

  @Override
  public String getCipherName(EncodingExecutionContext executionContext) {
    return cipherName;
  }

  @Override
  public CipherProperties getCipherProperties(EncodingExecutionContext executionContext) {
    return cipherProperties;
  }

  @Override
  public String getProviderName(EncodingExecutionContext executionContext) {
    return providerName;
  }

  public CipherPropertiesConfigured(Map<String, Object> configs, final String configRoot,
                                    final String cipherNameKey,
                                    final String providerNameKey,
                                    final String cipherPropertiesKey) {
    // Each key is the root and the key joined by a dot; for example, root "key.cipher" and key
    // "name" read "key.cipher.name", and a missing entry gives null.
    cipherName = (String) configs.get(
        String.format("%s.%s", configRoot, cipherNameKey));
    providerName = (String) configs.get(
        String.format("%s.%s", configRoot, providerNameKey));
    String properties = (String) configs.get(
        String.format("%s.%s", configRoot, cipherPropertiesKey));
    // The raw properties string, possibly null, is handed to CipherProperties at construction
    // rather than per call.
    cipherProperties = new CipherProperties(properties);
  }

  public CipherPropertiesConfigured(Map<String, Object> configs,
                                    final String cipherNameKey,
                                    final String providerNameKey,
                                    final String cipherPropertiesKey) {
    // Same as the rooted constructor, but the keys are used unchanged.
    cipherName = (String) configs.get(cipherNameKey);
    providerName = (String) configs.get(providerNameKey);
    String properties = (String) configs.get(cipherPropertiesKey);
    cipherProperties = new CipherProperties(properties);
  }

  public CipherPropertiesConfigured(final String cipherName, final CipherProperties cipherProperties,
                                    final String providerName) {
    this.cipherName = cipherName;
    this.cipherProperties = cipherProperties;
    this.providerName = providerName;
  }
}
