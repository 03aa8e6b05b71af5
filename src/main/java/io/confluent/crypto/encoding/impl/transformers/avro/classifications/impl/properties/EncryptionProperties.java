/*
 * Reads four optional string settings (key, key properties, wrapping key, wrapping key properties)
 * from a loose map by parsing it through EncryptionPropertiesCfg. toMap turns them back into a map
 * and drops unset or empty values, so the output holds only the settings that were actually given.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.classifications.impl.properties;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EncryptionProperties {

  /**
   * Create Encryption Properties.
   * @param properties map containing the encryption properties.
   */
  public EncryptionProperties(Map<?, ?> properties) {

    // Parsing through the config definition applies the null defaults and the STRING type check to
    // each of the four keys.
    EncryptionPropertiesCfg cfg = new EncryptionPropertiesCfg(properties);

    this.key = cfg.getString("key");

    this.keyProperties = cfg.getString("key.properties");

    this.wrappingKey = cfg.getString("wrapping.key");

    this.wrappingProperties = cfg.getString("wrapping.key.properties");


  }

  private String key;

  private String keyProperties;

  private String wrappingKey;

  private String wrappingProperties;

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  /**
   * Convert to map.
   * @return Map
   */
  public Map<String, Object> toMap() {

    Map<String, Object> map = new HashMap<>();

    addToMap(map, key, "key");
    addToMap(map, keyProperties, "key.properties");
    addToMap(map, wrappingKey, "wrapping.key");
    addToMap(map, wrappingProperties, "wrapping.key.properties");

    return map;
  }

  /**
   * A null or empty string is skipped, so key=k1 with an empty wrapping.key comes out as a map
   * holding only key=k1.
   */
  private void addToMap(Map<String, Object> map, String value, String key) {
    if (StringUtils.isNotEmpty(value)) {
      map.put(key, value);
    }
  }
}
