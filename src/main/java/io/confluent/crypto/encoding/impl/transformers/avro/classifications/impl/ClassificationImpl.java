/*
 * Builds one classification node from its property map. The parent constructor reads any nested
 * child classifications, ClassificationCfg parses the description and authorizations, and
 * map-valued "encrypt" and "tokenize" entries become property objects. apply then writes at most
 * one of these into a caller's metadata map.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.classifications.impl;

import io.confluent.crypto.encoding.impl.transformers.avro.classifications.Classification;
import io.confluent.crypto.encoding.impl.transformers.avro.classifications.impl.properties.EncryptionProperties;
import io.confluent.crypto.encoding.impl.transformers.avro.classifications.impl.properties.TokenizationProperties;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassificationImpl extends AbstractClassification
    implements Classification {
  private static final Logger LOGGER =
      LoggerFactory.getLogger(ClassificationImpl.class);

  private String businessDescription;
  private EncryptionProperties encryptionProperties;
  private TokenizationProperties tokenizationProperties;
  private List<String> authorizations;

  /**
   * See {@link AbstractClassification#AbstractClassification(Map)}.
   * @param properties field properties;
   */
  public ClassificationImpl(Map<?, ?> properties) {
    super(properties);
    // Parses the same map the parent constructor used, so one map carries both nested children and
    // this node's own settings.
    ClassificationCfg cfg = new ClassificationCfg(properties);

    //retrieve the encryption properties
    Object encrypt = properties.get("encrypt");
    if (encrypt instanceof Map) {
      encryptionProperties =
          new EncryptionProperties((Map) encrypt);
    }

    //retrieve the tokenization properties
    Object tokenize = properties.get("tokenize");
    if (tokenize instanceof Map) {
      tokenizationProperties =
          new TokenizationProperties((Map) tokenize);
    }

    authorizations = cfg.getList(ClassificationCfg.AUTHORIZATION_KEY);
    businessDescription = cfg.getString(ClassificationCfg.DESCRIPTION_KEY);
  }

  /**
   * Apply the configuration on the classified metadata.
   * @param classifiedMetadata to apply the configuration on.
   */
  @Override
  public void apply(Map<String, Object> classifiedMetadata) {
    // Encryption takes precedence, so when both are set tokenize is removed and only encrypt is
    // written. Each call overwrites what an earlier classification put in the same map, so along a
    // path the last node that has either setting wins.
    if (encryptionProperties != null) {
      classifiedMetadata.remove("tokenize");
      classifiedMetadata.put("encrypt",
          encryptionProperties.toMap());
    } else if (tokenizationProperties != null) {
      classifiedMetadata.remove("encrypt");
      classifiedMetadata.put("tokenize",
          tokenizationProperties.toMap());
    }

    if (authorizations != null && authorizations.size() > 0) {
      //authorizations are only traced, not enforced.
      LOGGER.trace("Validating field access authorization.");
    }
  }
}
