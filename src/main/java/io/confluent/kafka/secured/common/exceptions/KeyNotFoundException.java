package io.confluent.kafka.secured.common.exceptions;

/**
 * Raised when a key is not found.
 */
public class KeyNotFoundException extends RuntimeException {

  /**
   * Constructor.
   * @param cipherName name of the cipher.
   * @param message reason.
   */
  public KeyNotFoundException(String cipherName, String message) {
    super(String.format("Cipher '%s': %s", cipherName, message));
  }
}
