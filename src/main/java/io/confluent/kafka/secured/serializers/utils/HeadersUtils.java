/*
 * Reads and writes Kafka record headers whose keys all begin with "encryption/". Writers add that
 * prefix to a short key, and readers take the last header under the prefixed key, so the most
 * recent write wins. Integers are stored as four big-endian bytes. Strings are converted with the
 * platform default charset, so a writer and reader must share it. clearEncryptionHeaders removes
 * encryption headers while keeping those of the opposite key/value side.
 */
package io.confluent.kafka.secured.serializers.utils;

import java.util.Arrays;
import java.util.function.Supplier;

import org.apache.kafka.common.header.Header;
import org.apache.kafka.common.header.Headers;

public class HeadersUtils {

    public static final String HEADER_PREFIX = "encryption/";

    /**
     * With isKey true, headers starting "encryption/value." are kept, and every other
     * "encryption/" header is removed, including ones with neither "key." nor "value." after the
     * prefix; isKey false works the other way round.
     */
    public static void clearEncryptionHeaders(Headers headers, boolean isKey) {
        if (headers == null) return;
        final String otherSide = HEADER_PREFIX + (isKey ? "value." : "key.");
        // Iterates a snapshot from toArray, so removing headers during the stream does not disturb
        // it; remove drops all headers with that key.
        Arrays.stream(headers.toArray()).filter(h -> h.key().startsWith(HEADER_PREFIX) && !h.key().startsWith(otherSide))
                .forEach(h -> headers.remove(h.key()));
    }

    /**
     * Adds a header and never replaces one, so repeated calls leave duplicates; readers see only
     * the last.
     */
    public static void set(final Headers headers, final String key, final byte[] value) {
        headers.add(HEADER_PREFIX + key, value);
    }
    
    /**
     * The supplier runs only when the header is absent, so an expensive value is not computed
     * needlessly.
     */
    public static void setIfMissing(final Headers headers,
                                    final String key,
                                    final Supplier<byte[]> supplier) {
        final String headerKey = HEADER_PREFIX + key;
        if (headers.lastHeader(headerKey) == null) {
            headers.add(headerKey, supplier.get());
        }
    }
    
    /**
     * Encodes the value big-endian in four bytes; for example 258 becomes {0, 0, 1, 2}. A null
     * from the supplier throws NullPointerException on unboxing.
     */
    public static void setIntegerIfMissing(final Headers headers, 
                                           final String key, 
                                           final Supplier<Integer> supplier) {
        final String headerKey = HEADER_PREFIX + key;
        if (headers.lastHeader(headerKey) == null) {
            final Integer value = supplier.get();
            headers.add(headerKey,
                    new byte[]{
                            (byte) (value >> 24 & 0xFF),
                            (byte) (value >> 16 & 0xFF),
                            (byte) (value >> 8 & 0xFF),
                            (byte) (value & 0xFF)
                    });
        }
    }
    
    public static void setStringIfMissing(final Headers headers, 
                                          final String key, 
                                          final Supplier<String> supplier) {
        final String headerKey = HEADER_PREFIX + key;
        if (headers.lastHeader(headerKey) == null) {
            final String value = supplier.get();
            // Encodes with the platform default charset; a null from the supplier throws
            // NullPointerException.
            headers.add(headerKey, value.getBytes());
        }
    }

    /**
     * Returns null when the header or its value is missing; otherwise it decodes the first four
     * bytes big-endian, so {0, 0, 1, 2} gives 258, and a value shorter than four bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public static Integer getInteger(final Headers headers,
                                     final String key) {
        final Header header = headers.lastHeader(HEADER_PREFIX + key);
        final byte[] value = header != null ? header.value() : null;
        return value == null ? null :
                (0xFF & value[0]) << 24 |
                        (0xFF & value[1]) << 16 |
                        (0xFF & value[2]) << 8 |
                        (0xFF & value[3]);
    }

    public static String getString(final Headers headers,
                                   final String key) {
        final Header header = headers.lastHeader(HEADER_PREFIX + key);
        final byte[] value = header != null ? header.value() : null;
        // Decodes with the platform default charset, which matches setStringIfMissing on the same
        // JVM.
        return value == null ? null : new String(value);
    }
    
    public static byte[] get(final Headers headers,
                             final String key) {
        final Header header = headers.lastHeader(HEADER_PREFIX + key);
        return header != null ? header.value() : null;
    }

    /**
     * Matches any header key, prefixed or not, and returns the first match in header order, or
     * null if none matches.
     */
    public static Header findHeaderBySuffix(final Headers headers, final String lookupSuffix) {
        return Arrays.stream(headers.toArray()).filter(header -> header.key().endsWith(lookupSuffix)).findFirst().orElse(null);
    }

    /**
     * Drops the first characters of the key, as many as the prefix is long, without checking that
     * the prefix is present; a key shorter than the prefix throws StringIndexOutOfBoundsException.
     */
    public static String removePrefix(final String key) {
        return key.substring(HEADER_PREFIX.length());
    }
}
