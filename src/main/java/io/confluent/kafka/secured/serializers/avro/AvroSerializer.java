/*
 * Wraps an inner Avro serializer so that each record is first rewritten field by field by an
 * encoder, using the given encryption and tokenization, and only then turned into bytes. This is
 * the reverse order of AvroDeserializer. configure must precede serialize, since it configures the
 * inner serializer and then builds the encoder from that serializer's registry client and subject
 * name strategy.
 */
package io.confluent.kafka.secured.serializers.avro;

import io.confluent.crypto.encoding.Encoder;
import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.AvroFieldEncoder;
import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;

import java.util.Map;

import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.Serializer;

public class AvroSerializer<T> implements Serializer<T> {

  private final String configurationPrefix;
  private final InnerSerializer<T> innerSerializer;
  private final Encryption encryption;
  private final Tokenization tokenization;
  /**
   * Null until configure assigns it.
   */
  private Encoder<Object, Object> encoder;

  public AvroSerializer(String configurationPrefix,
      Encryption encryption,
      Tokenization tokenization,
      InnerSerializer<T> innerSerializer) {
    this.configurationPrefix = configurationPrefix;
    this.encryption = encryption;
    this.tokenization = tokenization;
    this.innerSerializer = innerSerializer;
  }

  @Override
  public void configure(final Map<String, ?> configs, final boolean isKey) {
    innerSerializer.configure(configs, isKey);
    encoder = new AvroFieldEncoder(configurationPrefix, isKey,
        innerSerializer.getSchemaRegistryClient(), innerSerializer.getSubjectNameStrategy(isKey));
    encoder.configure(configs);
  }

  public byte[] serialize(String topic, T data) {
    // Passes null headers to the three-argument form.
    return serialize(topic, null, data);
  }

  @Override
  public byte[] serialize(
      final String topic,
      final Headers headers,
      final T data
  ) {

    // The encoder returns Object rather than T, so the raw InnerSerializer cast lets the encoded
    // object reach the inner serializer. The context carries the original, unencoded record.
    return ((InnerSerializer)innerSerializer).serialize(topic, headers,
        encoder.encode(data,
            new EncodingExecutionContext(topic, headers, data, encryption, tokenization)));
  }

  @Override
  public void close() {
    innerSerializer.close();
  }
}
