/*
 * Builds the MetadataPolicy named by the encryption.metadata.policy.class setting, which is read
 * through MetadataPolicyFactoryCfg with an optional prefix. When the setting is absent, it returns
 * an EmbeddedPolicy without calling configure. Otherwise it instantiates the class reflectively
 * and configures it with the same prefix, properties and registry client.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.metadata;

import io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl.EmbeddedPolicy;
import io.confluent.kafka.schemaregistry.client.SchemaRegistryClient;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetadataPolicyFactory {
  private static final Logger LOGGER = LoggerFactory.getLogger(MetadataPolicyFactory.class);

  public static MetadataPolicy getPolicy(
      Map<String, ?> properties,
      SchemaRegistryClient schemaRegistry) {
    // The null prefix is passed on both to the config parse and to the policy's configure.
    return getPolicy(null, properties, schemaRegistry);
  }

  public static MetadataPolicy getPolicy(
      String prefix,
      Map<String, ?> properties,
      SchemaRegistryClient schemaRegistry) {
    MetadataPolicyFactoryCfg cfg = new MetadataPolicyFactoryCfg(prefix, properties);
    Class<?> metaDataPolicyClass = cfg.getClass(MetadataPolicyFactoryCfg.METADATA_POLICY);
    if (metaDataPolicyClass == null) {
      // no policy specified, use embedded one
      LOGGER.info("No policy specified, falling back to embedded policy");
      return new EmbeddedPolicy();
    }
    try {
      LOGGER.info("Creating policy instance of type '{}'.", metaDataPolicyClass);
      // Needs a public no-argument constructor. A class that does not implement MetadataPolicy
      // fails the cast with ClassCastException, which is not among the exceptions caught below.
      MetadataPolicy instance = (MetadataPolicy) metaDataPolicyClass.getConstructor()
          .newInstance();
      instance.configure(prefix, properties, schemaRegistry);
      return instance;
    } catch (NoSuchMethodException
        | InstantiationException
        | IllegalAccessException
        | InvocationTargetException e) {
      LOGGER.error("Error instantiating class '{}'", metaDataPolicyClass, e);
      throw new RuntimeException(e);
    }
  }
}
