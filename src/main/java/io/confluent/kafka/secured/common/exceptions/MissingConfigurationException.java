package io.confluent.kafka.secured.common.exceptions;

/**
 * Raised when a required setting is missing.
 */
public class MissingConfigurationException extends RuntimeException {

  /**
   * Constructor.
   * @param message reason.
   */
  public MissingConfigurationException(String message) {
    super(message);
  }
}
