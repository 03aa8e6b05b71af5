/*
 * Unchecked exception that reports an unsupported operation on a field, and keeps the field name
 * so handlers can read it back through getFieldName.
 */
package io.confluent.kafka.secured.serializers.exceptions;

public class NotSupportedException extends RuntimeException {

    /**
     * The field name as given, which may be null; the message then reads 'null'.
     */
    private final String fieldName;

    public String getFieldName() {
        return fieldName;
    }

    public NotSupportedException(String fieldName) {
        super(String.format("Unsupported operation on field '%s'.", fieldName));
        this.fieldName = fieldName;
    }
}
