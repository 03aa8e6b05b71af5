package io.confluent.ksql.secured.serialization;

import java.util.Map;

import org.apache.kafka.common.header.Headers;

/**
 * De/Serialization is based on Kafka (De)Serializers.
 */
public interface KafkaDeSer {

    /**
     * Configure method to pass configuration to the list of serializers including
     * Consumer de/serializer and the Producer de/serializer.
     * @param config the list of producing and consuming configurations
     * @param isKey is data a key
     * @param configurationPrefix configuration prefix for each of the configuration properties
     */
    void configure(final Map<String, ?> config, final boolean isKey, final String configurationPrefix);

    /**
     * Transforms the data with the configured de/serializers; non byte array data
     * is returned unchanged.
     * @param topic topic name where the data is coming from
     * @param headers any headers that come along the value data
     * @param data actual dataset to process
     * @param originalDataSize size of original dataset
     * @param <V> type of value
     * @return ValueAndSize of the new de/serialization process
     */
    <V> ValueAndSize<V> execute(final String topic, final Headers headers, final V data, final int originalDataSize);

    /**
     * Result of execute: the value plus a size. For byte arrays the size is always the array
     * length; for other values it is whatever size the caller passed.
     */
    class ValueAndSize<T> {
        private int size;
        private T value;

        public int getSize() {
            return size;
        }

        public T getValue() {
            return value;
        }

        /**
         * The cast is unchecked, so T must be byte[] where this is used. Otherwise the
         * ClassCastException surfaces later, where getValue's result is used.
         */
        @SuppressWarnings("unchecked")
        public ValueAndSize(final byte[] value) {
            this.value = (T) value;
            // The array becomes the value and its length the size, e.g. a 12-byte array gives size
            // 12. A null array throws NullPointerException here.
            this.size = value.length;
        }

        public ValueAndSize(final T value, final int dataSize) {
            this.value = value;
            this.size = dataSize;
        }
    }
}
