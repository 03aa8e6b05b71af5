package io.confluent.kafka.secured.common.tokenization;

import io.confluent.kafka.secured.common.EncryptionCfgKeys;
import io.confluent.kafka.secured.common.encryption.Encryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Vaultless tokenization with the key named by {@code tokenization.key}.
 * Plain tokens are deterministic and authenticated: a synthetic IV taken from an HMAC-SHA256
 * of the value, the value encrypted with AES/CTR under that IV, in URL-safe Base64.
 * Formatted tokens keep the value's format (digits stay digits, letters keep their case,
 * other characters stay) through a keyed Feistel network over the value's two halves.
 */
public class Tokenization {
  private static final String MAC_ALGORITHM = "HmacSHA256";
  private static final int IV_LENGTH = 16;
  private static final int ROUNDS = 4;

  private final Encryption encryption;
  private final String providerName;
  private final String keyName;

  /**
   * Constructor.
   * @param encryption encryption holding the tokenization key.
   * @param properties properties naming the tokenization key and its provider.
   */
  public Tokenization(Encryption encryption, Map<String, ?> properties) {
    this.encryption = encryption;
    this.providerName = (String) properties.get(EncryptionCfgKeys.TOKENIZATION_PROVIDER_NAME);
    this.keyName = (String) properties.get(EncryptionCfgKeys.TOKENIZATION_KEY);
  }

  /**
   * Deterministic, authenticated token of a value.
   * @param value value to tokenize.
   * @return URL-safe Base64 of the synthetic IV and the ciphertext.
   */
  public String getToken(String value) {
    byte[] key = getKey();
    byte[] clear = value.getBytes(StandardCharsets.UTF_8);
    byte[] iv = Arrays.copyOf(hmac(subKey(key, "siv"), clear), IV_LENGTH);
    byte[] encrypted = ctr(subKey(key, "ctr"), key.length, iv, clear);
    byte[] token = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
    System.arraycopy(encrypted, 0, token, IV_LENGTH, encrypted.length);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(token);
  }

  /**
   * Token keeping the value's format.
   * @param value value to tokenize.
   * @param pattern regular expression the value's format follows.
   * @return token of the same length and format.
   * @throws IllegalArgumentException when the value does not match the pattern.
   */
  public String getFormattedToken(String value, String pattern) {
    if (!value.matches(pattern)) {
      throw new IllegalArgumentException("Value does not match the pattern '" + pattern + "'.");
    }
    return feistel(subKey(getKey(), "fpe"), value, true);
  }

  /**
   * Original value of a plain or formatted token.
   * @param token token.
   * @return the original value.
   */
  public String getValue(String token) {
    byte[] key = getKey();
    byte[] clear = decodePlainToken(key, token);
    return clear != null
        ? new String(clear, StandardCharsets.UTF_8)
        : feistel(subKey(key, "fpe"), token, false);
  }

  private byte[] getKey() {
    return encryption.getCipher(providerName, keyName).getData();
  }

  private byte[] decodePlainToken(byte[] key, String token) {
    byte[] bytes;
    try {
      bytes = Base64.getUrlDecoder().decode(token);
    } catch (IllegalArgumentException e) {
      return null;
    }
    if (bytes.length < IV_LENGTH) {
      return null;
    }
    byte[] iv = Arrays.copyOf(bytes, IV_LENGTH);
    byte[] clear = ctr(subKey(key, "ctr"), key.length, iv,
        Arrays.copyOfRange(bytes, IV_LENGTH, bytes.length));
    byte[] expectedIv = Arrays.copyOf(hmac(subKey(key, "siv"), clear), IV_LENGTH);
    return MessageDigest.isEqual(iv, expectedIv) ? clear : null;
  }

  private static String feistel(byte[] key, String value, boolean forward) {
    char[] chars = value.toCharArray();
    int half = chars.length / 2;
    for (int i = 0; i < ROUNDS; i++) {
      int round = forward ? i : ROUNDS - 1 - i;
      boolean changeLeft = round % 2 == 0;
      int from = changeLeft ? 0 : half;
      int to = changeLeft ? half : chars.length;
      String other = changeLeft
          ? new String(chars, half, chars.length - half)
          : new String(chars, 0, half);
      byte[] shifts = null;
      for (int j = from; j < to; j++) {
        int index = (j - from) % 32;
        if (index == 0) {
          String input = round + ":" + (j - from) / 32 + ":" + other;
          shifts = hmac(key, input.getBytes(StandardCharsets.UTF_8));
        }
        chars[j] = shift(chars[j], (forward ? 1 : -1) * (shifts[index] & 0xFF));
      }
    }
    return new String(chars);
  }

  private static char shift(char c, int amount) {
    if (c >= '0' && c <= '9') {
      return rotate(c, '0', 10, amount);
    } else if (c >= 'a' && c <= 'z') {
      return rotate(c, 'a', 26, amount);
    } else if (c >= 'A' && c <= 'Z') {
      return rotate(c, 'A', 26, amount);
    }
    return c;
  }

  private static char rotate(char c, char first, int size, int amount) {
    return (char) (first + Math.floorMod(c - first + amount, size));
  }

  private static byte[] subKey(byte[] key, String label) {
    return hmac(key, label.getBytes(StandardCharsets.UTF_8));
  }

  private static byte[] hmac(byte[] key, byte[] data) {
    try {
      Mac mac = Mac.getInstance(MAC_ALGORITHM);
      mac.init(new SecretKeySpec(key, MAC_ALGORITHM));
      return mac.doFinal(data);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("Tokenization failed.", e);
    }
  }

  private static byte[] ctr(byte[] key, int keyLength, byte[] iv, byte[] data) {
    try {
      Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE,
          new SecretKeySpec(Arrays.copyOf(key, keyLength), "AES"), new IvParameterSpec(iv));
      return cipher.doFinal(data);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("Tokenization failed.", e);
    }
  }
}
