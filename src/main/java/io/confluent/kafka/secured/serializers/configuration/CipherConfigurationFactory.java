/*
 * Chooses between the two CipherConfiguration implementations. If the configs name a runtime
 * cipher config provider, a provider-backed configuration is built; otherwise cipher name,
 * provider name and properties are read straight from the configs. Two overloads read keys as
 * given or under a root prefix, and a third wraps values the caller already has.
 */
package io.confluent.kafka.secured.serializers.configuration;

import io.confluent.kafka.secured.AbstractRuntimeCipherConfigProvider;
import io.confluent.kafka.secured.common.encryption.cipher.handlers.CipherProperties;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides helper methods to build cipher configurations from a runtime
 * cipher config provider, from the cipher properties
 * or from other details (cipher name, provider name, etc).
 */
public class CipherConfigurationFactory {

  public static CipherConfiguration createConfiguration(Map<String, Object> configs,
                                                        final String cipherProviderKey,
                                                        final String cipherNameKey,
                                                        final String providerNameKey,
                                                        final String cipherPropertiesKey) {
    // A missing or empty provider entry (null or "") falls to the properties branch, and a
    // non-String value makes the cast throw ClassCastException.
    String cipherConfigProvider = (String) configs.get(cipherProviderKey);
    if(StringUtils.isNotEmpty(cipherConfigProvider)) {
      return new CipherConfigProviderConfigured(
          AbstractRuntimeCipherConfigProvider.createInstance(configs,
              cipherConfigProvider, "%s.provider.class"));
    } else {
      return new CipherPropertiesConfigured(configs, cipherNameKey,
          providerNameKey, cipherPropertiesKey);
    }
  }

  public static CipherConfiguration createConfiguration(Map<String, Object> configs,
                                                        final String configRoot,
                                                        final String cipherProviderKey,
                                                        final String cipherNameKey,
                                                        final String providerNameKey,
                                                        final String cipherPropertiesKey) {
    // Example: configRoot "value.cipher" and cipherProviderKey "provider" look up
    // "value.cipher.provider"; the other keys get the same prefix in CipherPropertiesConfigured.
    String cipherConfigProvider = (String) configs.get(String.format("%s.%s",configRoot, cipherProviderKey));
    if(StringUtils.isNotEmpty(cipherConfigProvider)) {
      // Only the provider lookup is prefixed; createInstance receives the full config map and the
      // same pattern as the unprefixed overload.
      return new CipherConfigProviderConfigured(
            AbstractRuntimeCipherConfigProvider.createInstance(configs, cipherConfigProvider,
                "%s.provider.class"));
    } else {
      return new CipherPropertiesConfigured(configs, configRoot, cipherNameKey,
          providerNameKey, cipherPropertiesKey);
    }
  }

  /**
   * Skips config lookup entirely and stores the values as given, so isValid is false if cipherName
   * is null or empty.
   */
  public static CipherConfiguration createConfiguration(final String cipherName,
                                                        final CipherProperties cipherProperties,
                                                        final String providerName
                                                        ) {
    return new CipherPropertiesConfigured(cipherName, cipherProperties, providerName);
  }
}
