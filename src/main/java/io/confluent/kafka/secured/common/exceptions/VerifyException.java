package io.confluent.kafka.secured.common.exceptions;

/**
 * Raised when a signature does not verify.
 */
public class VerifyException extends RuntimeException {

  /**
   * Constructor.
   * @param cipherName name of the cipher.
   * @param message reason.
   */
  public VerifyException(String cipherName, String message) {
    super(String.format("Cipher '%s': %s", cipherName, message));
  }
}
