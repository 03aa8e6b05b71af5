/*
 * Kafka consumer interceptor that rebuilds every consumed record with its key and value passed
 * through a KafkaDeSer chosen from the record headers. For key and value separately,
 * SerializationTypes.fromHeaders names a type. The first time a type is seen, a KafkaDeSer is
 * created through DeSerFactory, configured with the configuration that configure stored, and
 * cached per type and side. Records without a type keep their original key or value. configure
 * must run before onConsume, because instances are configured from the stored configuration; close
 * empties both caches.
 */
package io.confluent.ksql.secured;

import io.confluent.crypto.encoding.upgrade.UpgradeFactory;
import io.confluent.kafka.secured.serializers.SerializationTypes;
import io.confluent.ksql.secured.serialization.DeSerFactory;
import io.confluent.ksql.secured.serialization.KafkaDeSer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerInterceptor;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.header.Headers;

public class DecryptInterceptor<K, V> implements ConsumerInterceptor<K, V> {
    
    /**
     * Set by configure after the upgrade step; it is null until then, and instances created before
     * configure would receive null.
     */
    private Map<String, ?> configuration;
    
    /**
     * Key and value have separate caches because each instance is configured with its own isKey
     * flag.
     */
    private final Map<SerializationTypes, KafkaDeSer> keyDeSerCache = new HashMap<>();
    private final Map<SerializationTypes, KafkaDeSer> valueDeSerCache = new HashMap<>();

    @Override
    public ConsumerRecords<K, V> onConsume(final ConsumerRecords<K, V> consumerRecords) {

        // Records are regrouped by topic-partition because ConsumerRecords is built from a
        // per-partition map; the order within each partition follows the iteration order.
        final Map<TopicPartition, List<ConsumerRecord<K, V>>> recordsMap = new HashMap<>();
        consumerRecords.forEach(record -> {
            final List<ConsumerRecord<K, V>> records =
                    recordsMap.computeIfAbsent(new TopicPartition(record.topic(), record.partition()), k -> new ArrayList<>());
            
            // Set key
            K key = record.key();
            // The original serialized size is passed to execute so that it can report the size of
            // the replacement.
            int keySize = record.serializedKeySize();
            final KafkaDeSer keyDeSer = getKeyDeSer(record.headers());
            if (keyDeSer != null) {
                // execute returns the new key together with its size; both replace the originals
                // in the rebuilt record.
                final KafkaDeSer.ValueAndSize<K> keyAndSize = keyDeSer.execute(record.topic(), record.headers(), key, keySize);
                key = keyAndSize.getValue();
                keySize = keyAndSize.getSize();
            }
            
            // Set value
            V value = record.value();
            int valueSize = record.serializedValueSize();
            final KafkaDeSer valueDeSer = getValueDeSer(record.headers());
            if (valueDeSer != null) {
                final KafkaDeSer.ValueAndSize<V> valueAndSize = valueDeSer.execute(record.topic(), record.headers(), value, valueSize);
                value = valueAndSize.getValue();
                valueSize = valueAndSize.getSize();
            }
            
            // The checksum is passed as null, and the same headers object is reused, so header
            // changes made by execute stay with the record.
            records.add(
                new ConsumerRecord<>(record.topic(), record.partition(), record.offset(), record.timestamp(), record.timestampType(),
                    null, keySize, valueSize, key, value, record.headers(), record.leaderEpoch()));
        });
        return new ConsumerRecords<>(recordsMap);
    }

    @Override
    public void onCommit(final Map<TopicPartition, OffsetAndMetadata> map) {
    }

    @Override
    public void close() {
        keyDeSerCache.clear();
        valueDeSerCache.clear();
    }

    @Override
    public void configure(final Map<String, ?> map) {
        // The raw interceptor settings go through the upgrade step before they are stored.
        this.configuration = UpgradeFactory.getUpgrade().doUpgrade(map);
    }
    
    /**
     * Returns null, and the key is left alone, when the headers name no key serialization type.
     */
    private KafkaDeSer getKeyDeSer(final Headers headers) {
        final SerializationTypes serializationTypes = SerializationTypes.fromHeaders(headers, true);
        if (serializationTypes == null) {
            return null;
        }
        // If the factory returns null, HashMap.computeIfAbsent stores no entry, so the lookup is
        // tried again for the next record of that type.
        return keyDeSerCache.computeIfAbsent(serializationTypes, k -> {
            final KafkaDeSer instance = DeSerFactory.getInstance(serializationTypes);
            if (instance != null) {
                instance.configure(configuration, true, null);
            }
            return instance;
        });
    }
    
    /**
     * Same as getKeyDeSer but for the value side, with isKey false.
     */
    private KafkaDeSer getValueDeSer(final Headers headers) {
        final SerializationTypes serializationTypes = SerializationTypes.fromHeaders(headers, false);
        if (serializationTypes == null) {
            return null;
        }
        return valueDeSerCache.computeIfAbsent(serializationTypes, k -> {
            final KafkaDeSer instance = DeSerFactory.getInstance(serializationTypes);
            if (instance != null) {
                instance.configure(configuration, false, null);
            }
            return instance;
        });
    }
}
