/*
 * Lists the payload formats a serializer can declare and carries one of them in a record header,
 * under "key.serialization.type" or "value.serialization.type", as the constant's name. toHeader
 * writes only when that header is missing, and fromHeaders reads it back, giving null for null
 * headers or an empty or unknown value.
 */
package io.confluent.kafka.secured.serializers;

import io.confluent.kafka.secured.serializers.utils.HeadersUtils;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.header.Headers;

/**
 * Defines known serialization types.
 */
public enum SerializationTypes {
  AVRO,
  JSON,
  KAFKA_BYTEARRAY,
  KAFKA_BYTEBUFFER,
  KAFKA_STRING;

  public void toHeader(Headers headers, boolean isKey) {
    if (headers == null) {
      return;
    }
    String headerKey = getKeyName(isKey);
    // setStringIfMissing leaves an existing header in place, so the first type written for a
    // record wins.
    HeadersUtils.setStringIfMissing(headers, headerKey, this::toString);
  }

  public static SerializationTypes fromHeaders(Headers headers, boolean isKey) {
    if (headers != null) {
      String headerKey = getKeyName(isKey);
      String value = HeadersUtils.getString(headers, headerKey);
      if (StringUtils.isNotEmpty(value)) {
        // Matches exactly the constant names, so an unrecognized string like "json" gives null
        // rather than an exception.
        switch (value) {
          case "AVRO":
            return AVRO;
          case "JSON":
            return JSON;
          case "KAFKA_BYTEARRAY":
            return KAFKA_BYTEARRAY;
          case "KAFKA_BYTEBUFFER":
            return KAFKA_BYTEBUFFER;
          case "KAFKA_STRING":
            return KAFKA_STRING;
          default:
            break;
        }
      }
    }
    return null;
  }

  private static String getKeyName(boolean isKey) {
    // Example: isKey false gives "value.serialization.type".
    return (isKey ? "key." : "value.") + "serialization.type";
  }
}
