package io.confluent.kafka.secured;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Settings shared by the tests.
 */
public final class TestSettings {
  private static final SecureRandom RANDOM = new SecureRandom();

  private TestSettings() {
  }

  /**
   * A fresh AES-256 key, as a {@code cipher.<name>.key} definition holds it.
   * @return Base64 of 32 random bytes.
   */
  public static String newKey() {
    // 32 bytes is a 256-bit key; its Base64 form is 44 characters.
    byte[] key = new byte[32];
    RANDOM.nextBytes(key);
    return Base64.getEncoder().encodeToString(key);
  }

  /**
   * Settings from key/value pairs.
   * @param keyValues alternating keys and values.
   * @return mutable settings.
   */
  public static Map<String, Object> props(Object... keyValues) {
    Map<String, Object> props = new HashMap<>();
    // An odd count of arguments throws ArrayIndexOutOfBoundsException, and a key that is not a
    // String throws ClassCastException. A repeated key keeps its last value.
    for (int i = 0; i < keyValues.length; i += 2) {
      props.put((String) keyValues[i], keyValues[i + 1]);
    }
    return props;
  }

  /**
   * Whether bytes hold a text, such as a clear value that should be encrypted.
   * @param bytes bytes to search.
   * @param text text to find.
   * @return true when the text's bytes are there.
   */
  public static boolean contains(byte[] bytes, String text) {
    // ISO-8859-1 maps each byte to exactly one char, so this substring search is a byte-sequence
    // search that works on any bytes, including ciphertext.
    return new String(bytes, StandardCharsets.ISO_8859_1)
        .contains(new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
  }
}
