/*
 * Kafka producer interceptor that passes byte-array keys and values through a KafkaDeSer before
 * they are sent. Payloads whose first byte is zero go to the Avro variant and all others to the
 * bytes variant. Four instances, one per format and side, are created with the interceptor and are
 * all configured in configure from the upgraded settings, so configure must run before onSend.
 * Keys and values that are not byte arrays are left as they are.
 */
package io.confluent.ksql.secured;

import io.confluent.crypto.encoding.upgrade.UpgradeFactory;
import io.confluent.kafka.secured.serializers.utils.AvroUtils;
import io.confluent.ksql.secured.serialization.impl.KafkaAVROProducerDeSer;
import io.confluent.ksql.secured.serialization.impl.KafkaBytesProducerDeSer;

import java.util.Map;

import org.apache.kafka.clients.producer.ProducerInterceptor;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.apache.kafka.common.header.Headers;

public class EncryptInterceptor<K, V> implements ProducerInterceptor<K, V> {
    
    /**
     * One instance per format and per side, because each is configured with its own isKey flag.
     */
    private final KafkaAVROProducerDeSer avroKeyDeSer = new KafkaAVROProducerDeSer();
    private final KafkaAVROProducerDeSer avroValueDeSer = new KafkaAVROProducerDeSer();
    private final KafkaBytesProducerDeSer bytesKeyDeSer = new KafkaBytesProducerDeSer();
    private final KafkaBytesProducerDeSer bytesValueDeSer = new KafkaBytesProducerDeSer();

    @Override
    public ProducerRecord<K, V> onSend(final ProducerRecord<K, V> producerRecord) {

        K key =  producerRecord.key();
        // A null key fails the instanceof check and is left as it is, but an empty array goes on
        // and makes the Avro check throw.
        if (key instanceof byte[]) {
            key = handleKey(producerRecord.topic(), producerRecord.headers(), (byte[]) key);
        }

        V value =  producerRecord.value();
        if (value instanceof byte[]) {
            value = handleValue(producerRecord.topic(), producerRecord.headers(), (byte[]) value);
        }

        // The same headers object is reused, so headers that execute adds are sent with the
        // record.
        return new ProducerRecord<>(producerRecord.topic(), producerRecord.partition(),
                producerRecord.timestamp(), key, value, producerRecord.headers());
    }

    @Override
    public void onAcknowledgement(final RecordMetadata recordMetadata, final Exception e) {
    }

    @Override
    public void close() {
    }

    @Override
    public void configure(final Map<String, ?> map) {
        // All four instances get the same upgraded map and differ only in the isKey flag.
        final Map<String, ?> conf = UpgradeFactory.getUpgrade().doUpgrade(map);
        avroKeyDeSer.configure(conf, true, null);
        avroValueDeSer.configure(conf, false, null);
        bytesKeyDeSer.configure(conf, true, null);
        bytesValueDeSer.configure(conf, false, null);
    }

    private K handleKey(final String topic, final Headers headers, final byte[] key) {
        // A leading zero byte selects the Avro path; any other first byte falls through to the
        // bytes path.
        if (AvroUtils.isAVROFormat(key)) {
            // The full array length is given as the serialized size, and the result is cast to K
            // without a check.
            return (K) avroKeyDeSer.execute(topic, headers, key, key.length).getValue();
        }
        return (K) bytesKeyDeSer.execute(topic, headers, key, key.length).getValue();
    }
    
    private V handleValue(final String topic, final Headers headers, final byte[] value) {
        // Value-side counterpart of handleKey: the same leading-byte check chooses between the two
        // value instances.
        if (AvroUtils.isAVROFormat(value)) {
            return (V) avroValueDeSer.execute(topic, headers, value, value.length).getValue();
        }
        return (V) bytesValueDeSer.execute(topic, headers, value, value.length).getValue();
    }
}
