package io.confluent.crypto.encoding.impl.transformers.avro.classifications.impl.properties;

import java.util.Map;

public class TokenizationProperties {


  public TokenizationProperties() {

  }

  /**
   * Create Tokenization properties.
   * @param properties map containing properties.
   */
  public TokenizationProperties(Map<?, ?> properties) {


  }

  public Map<String, Object> toMap() {
    return null;
  }
}
