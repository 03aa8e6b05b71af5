/*
 * Treats a payload as Avro when its first byte is zero; an empty array throws
 * ArrayIndexOutOfBoundsException.
 */
package io.confluent.kafka.secured.serializers.utils;

public class AvroUtils {

    public static boolean isAVROFormat(byte[] bytes) {
        return bytes[0] == (byte) 0;
    }
}
