package io.confluent.kafka.secured.common.encryption.cipher.handlers;

import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Cipher properties: {@code key=value} pairs separated by commas.
 */
public class CipherProperties {
  public static final String TRANSFORMATION = "transformation";
  public static final String DEFAULT_TRANSFORMATION = "AES/GCM/NoPadding";

  private final Map<String, String> properties = new TreeMap<>();

  /**
   * Parses the properties.
   * @param properties {@code key=value} pairs separated by commas, may be null.
   */
  public CipherProperties(String properties) {
    if (StringUtils.isBlank(properties)) {
      return;
    }
    for (String pair : properties.split(",")) {
      String[] keyValue = pair.split("=", 2);
      this.properties.put(keyValue[0].trim(), keyValue.length > 1 ? keyValue[1].trim() : "");
    }
  }

  /**
   * Cipher transformation, {@value #DEFAULT_TRANSFORMATION} by default.
   * @return the transformation.
   */
  public String getTransformation() {
    return properties.getOrDefault(TRANSFORMATION, DEFAULT_TRANSFORMATION);
  }

  @Override
  public String toString() {
    return properties.toString();
  }
}
