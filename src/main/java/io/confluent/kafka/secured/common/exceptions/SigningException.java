package io.confluent.kafka.secured.common.exceptions;

/**
 * Raised when signing fails for a cipher.
 */
public class SigningException extends RuntimeException {

  /**
   * Constructor.
   * @param cipherName name of the cipher.
   * @param message reason.
   */
  public SigningException(String cipherName, String message) {
    super(String.format("Cipher '%s': %s", cipherName, message));
  }
}
