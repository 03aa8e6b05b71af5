/*
 * Holds the optional tokenization pattern taken from a property map and writes it back out under
 * the same key.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.classifications.impl.properties;

import java.util.HashMap;
import java.util.Map;

public class TokenizationProperties {

  private String pattern;


  public TokenizationProperties() {

  }

  /**
   * Create Tokenization properties.
   * @param properties map containing properties.
   */
  public TokenizationProperties(Map<?, ?> properties) {
    Object pattern = properties.get("pattern");
    // Any non-null value is stored through toString. A missing pattern stays null, and toMap then
    // returns an empty map.
    this.pattern = pattern == null ? null : pattern.toString();
  }

  public Map<String, Object> toMap() {
    Map<String, Object> map = new HashMap<>();
    if (pattern != null) {
      map.put("pattern", pattern);
    }
    return map;
  }
}
