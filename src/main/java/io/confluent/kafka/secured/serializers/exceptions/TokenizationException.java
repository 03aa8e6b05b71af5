/*
 * Exception with a message; it extends Throwable, not Exception, so catch (Exception) does not
 * catch it.
 */
package io.confluent.kafka.secured.serializers.exceptions;

public class TokenizationException extends Throwable {
  public TokenizationException(String errorMessage) {
    super(errorMessage);
  }
}
