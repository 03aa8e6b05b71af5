/*
 * Exception that carries a reason; it extends Throwable, not Exception, so catch (Exception) does
 * not catch it.
 */
package io.confluent.kafka.secured.serializers.exceptions;

public class SecurityException extends Throwable {
    public SecurityException(String reason) {
        super(reason);
    }
}
