/*
 * Serializes an Avro object back to Avro wire bytes with the Kafka Avro serializer, using the
 * topic and headers from the execution context; configure must run after setIsKeyTransformer.
 */
package io.confluent.replicator.secured.decrypt.avro;

import io.confluent.crypto.encoding.Decoder;
import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.kafka.serializers.KafkaAvroSerializer;

import java.util.Map;

public class AvroSerializerDecoder implements Decoder<Object, byte[]> {
  private boolean isKeyDecoder;
  private final KafkaAvroSerializer serializer;
  public AvroSerializerDecoder() {
    this.serializer = new KafkaAvroSerializer();
  }

  @Override
  public Decoder<Object, byte[]> setIsKeyTransformer(boolean isKey) {
    this.isKeyDecoder = isKey;
    return this;
  }

  @Override
  public byte[] decode(Object dataToDecode, EncodingExecutionContext executionContext) {
    return this.serializer.serialize(executionContext.getTopic(), executionContext.getHeaders(), dataToDecode);
  }

  @Override
  public void configure(Map<String, ?> configs) {
    // The key flag chooses whether the key or the value serializer settings apply.
    this.serializer.configure(configs, this.isKeyDecoder);
  }
}
