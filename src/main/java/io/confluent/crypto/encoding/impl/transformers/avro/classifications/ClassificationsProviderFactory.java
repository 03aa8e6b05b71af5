/*
 * Builds a ClassificationsProvider from prefixed configuration, reading the provider class name
 * through ClassificationsProviderFactoryCfg. With no class configured it falls back to
 * DefaultClassificationsProvider. Otherwise it creates the named class through its public
 * no-argument constructor, configures it and returns it. Any reflective failure is logged and
 * rethrown as an unchecked exception.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.classifications;

import io.confluent.crypto.encoding.impl.transformers.avro.classifications.impl.DefaultClassificationsProvider;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper factory class to instantiate classifications providers
 */
public class ClassificationsProviderFactory {
  private static final Logger LOGGER = LoggerFactory.getLogger(
          ClassificationsProviderFactory.class);

  public static ClassificationsProvider getProvider(String configPrefix,
                                        Map<String, ?> options,
                                        SchemaRegistryClient schemaRegistryClient) {
    // The prefix is applied before the provider-class key is looked up.
    ClassificationsProviderFactoryCfg cfg = new ClassificationsProviderFactoryCfg(
            configPrefix, options);
    Class<?> providerClass = cfg.getClass(
            ClassificationsProviderFactoryCfg.PROVIDER_CLASS);

    // The config default is null, so a missing key ends up here.
    if (providerClass == null) {
      // If no provider class is specified use default
      LOGGER.info("No classifications provider specified, falling back to default provider.");
      // Here the value returned by configure is what the caller gets.
      return new DefaultClassificationsProvider().configure(configPrefix, options,
              schemaRegistryClient);
    }
    try {
      LOGGER.info("Creating classifications provider instance of type '{}'.", providerClass);
      // The class needs a public no-argument constructor and must implement
      // ClassificationsProvider; otherwise the cast throws a ClassCastException, which the catch
      // below does not handle.
      ClassificationsProvider instance = (ClassificationsProvider) providerClass
              .getConstructor()
              .newInstance();
      // The return value of configure is ignored on this path, and the new instance itself is
      // returned.
      instance.configure(configPrefix, options, schemaRegistryClient);
      return instance;
    } catch (NoSuchMethodException | InstantiationException | IllegalAccessException |
        InvocationTargetException e) {
      LOGGER.error("Error instantiating class '{}'", providerClass, e);
      // Wraps the reflective failure so callers do not have to handle checked exceptions.
      throw new RuntimeException(e);
    }
  }
}
