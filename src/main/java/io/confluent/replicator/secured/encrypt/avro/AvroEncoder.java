/*
 * Encodes Avro record bytes through a composite encoder that configure builds from a deserializing
 * stage and a field-encoding serializing stage, typed byte[] to Object to byte[] under the AVRO
 * serialization type. setIsKeyTransformer and setConfigurationPrefix must be called before
 * configure, which reads them. encode throws NullPointerException until configure has assigned
 * innerEncoder.
 */
package io.confluent.replicator.secured.encrypt.avro;

import io.confluent.crypto.encoding.Encoder;
import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.CompositeEncoderImpl;
import io.confluent.kafka.secured.serializers.SerializationTypes;

import java.util.Map;

public class AvroEncoder implements Encoder<byte[], byte[]> {
  private boolean isKeyEncoder;
  private String configurationPrefix;
  private Encoder<byte[], byte[]> innerEncoder;

  @Override
  public AvroEncoder setIsKeyTransformer(boolean isKey) {
    this.isKeyEncoder = isKey;
    return this;
  }

  @Override
  public AvroEncoder setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  @Override
  public byte[] encode(byte[] dataToEncode, EncodingExecutionContext executionContext) {
    return this.innerEncoder.encode(dataToEncode, executionContext);
  }

  @Override
  public void configure(Map<String, ?> configs) {
    // Each configure call builds a new composite that replaces any earlier one.
    this.innerEncoder = new CompositeEncoderImpl<>(
            this.configurationPrefix,
            this.isKeyEncoder,
            SerializationTypes.AVRO,
        new AvroDeserializerEncoder(),
            new AvroSerializerEncoder()
                    .setConfigurationPrefix(this.configurationPrefix)
                    .setIsKeyTransformer(this.isKeyEncoder));
    this.innerEncoder.configure(configs);
  }
}
