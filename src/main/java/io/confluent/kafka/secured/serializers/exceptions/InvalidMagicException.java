/*
 * Unchecked exception that signals an invalid magic value, always with the same fixed message.
 */
package io.confluent.kafka.secured.serializers.exceptions;

public class InvalidMagicException extends RuntimeException {

    public InvalidMagicException() {
        super("Invalid magic found.");
    }
}
