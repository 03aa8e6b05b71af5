/*
 * First stage of the Avro encoding chain: it reads Avro wire bytes into an object with the Kafka
 * Avro deserializer, using the context's topic and headers, so that the next stage can encode
 * individual fields.
 */
package io.confluent.replicator.secured.encrypt.avro;

import io.confluent.crypto.encoding.Encoder;
import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.kafka.serializers.KafkaAvroDeserializer;

import java.util.Map;

public class AvroDeserializerEncoder implements Encoder<byte[], Object> {
  private boolean isKeyEncoder;
  private final KafkaAvroDeserializer deserializer;

  public AvroDeserializerEncoder() {
    this.deserializer = new KafkaAvroDeserializer();
  }

  @Override
  public AvroDeserializerEncoder setIsKeyTransformer(boolean isKey) {
    this.isKeyEncoder = isKey;
    return this;
  }

  @Override
  public Object encode(byte[] dataToEncode, EncodingExecutionContext executionContext) {
    return this.deserializer.deserialize(
            executionContext.getTopic(),
            executionContext.getHeaders(),
            dataToEncode);
  }

  @Override
  public void configure(Map<String, ?> configs) {
    // Set the key flag before this call, because it picks the key or the value deserializer
    // settings.
    this.deserializer.configure(configs, this.isKeyEncoder);
  }
}
