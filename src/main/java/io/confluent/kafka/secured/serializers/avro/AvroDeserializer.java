/*
 * Wraps an inner Avro deserializer so that the object it decodes from bytes is then rewritten
 * field by field by a decoder, using the encryption and tokenization given at construction.
 * configure must run before deserialize. It configures the inner deserializer first and then
 * builds the decoder from that deserializer's schema registry client and subject name strategy.
 */
package io.confluent.kafka.secured.serializers.avro;

import io.confluent.crypto.encoding.Decoder;
import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.AvroFieldDecoder;
import io.confluent.kafka.secured.common.encryption.Encryption;
import io.confluent.kafka.secured.common.tokenization.Tokenization;

import java.util.Map;

import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.Deserializer;

public class AvroDeserializer<T> implements Deserializer<T> {

  private final String configurationPrefix;
  private final InnerDeserializer<T> innerDeserializer;
  private final Encryption encryption;
  private final Tokenization tokenization;
  /**
   * Null until configure assigns it, so deserialize before configure fails on this field.
   */
  private Decoder<Object, Object> decoder;

  public AvroDeserializer(String configurationPrefix,
      Encryption encryption,
      Tokenization tokenization,
      InnerDeserializer<T> innerDeserializer) {
    this.configurationPrefix = configurationPrefix;
    this.encryption = encryption;
    this.tokenization = tokenization;
    this.innerDeserializer = innerDeserializer;
  }

  @Override
  public void configure(
      final Map<String, ?> configs,
      final boolean isKey
  ) {
    innerDeserializer.configure(configs, isKey);
    // Built only after the inner configure call, because the registry client and key or value
    // strategy are read from the inner deserializer, which receives its settings in that call.
    decoder = new AvroFieldDecoder(configurationPrefix, isKey,
        innerDeserializer.getSchemaRegistryClient(), innerDeserializer.getSubjectNameStrategy(isKey));
    decoder.configure(configs);
  }

  @Override
  public T deserialize(final String topic, final Headers headers, final byte[] data) {
    // Inner deserialization runs first. The decoded object and a context holding the topic,
    // headers, raw bytes, encryption and tokenization go to the decoder, and the result is cast to
    // T unchecked.
    return (T)decoder.decode(
        innerDeserializer.deserialize(topic, headers, data),
        new EncodingExecutionContext(topic, headers, data, encryption, tokenization)
    );
  }

  /**
   * Passes null headers to the three-argument form.
   */
  public T deserialize(String topic, byte[] data) {
    return deserialize(topic, null, data);
  }

  @Override
  public void close() {
    innerDeserializer.close();
  }
}
