/*
 * Kafka Connect converter that turns Connect data into Avro bytes with the Avro converter and then
 * passes them through an encoder chain under the AVRO serialization type. SecuredConverter
 * supplies the configuration, the byte[] pass-through and the rejection of toConnectData, and it
 * calls these hooks during configure.
 */
package io.confluent.replicator.secured.encrypt;

import io.confluent.connect.avro.AvroConverter;
import io.confluent.crypto.encoding.Encoder;
import io.confluent.crypto.encoding.impl.CompositeEncoderImpl;
import io.confluent.kafka.secured.serializers.SerializationTypes;
import io.confluent.replicator.secured.encrypt.avro.AvroEncoder;

import org.apache.kafka.connect.storage.Converter;

/**
 * Secured Avro Converter.
 */
public class SecuredAvroConverter extends SecuredConverter {
  /**
   * Constructor.
   */
  public SecuredAvroConverter() {

  }

  /**
   * @return AvroConverter instance.
   */
  @Override
  protected Converter getInnerConverter() {
    return new AvroConverter();
  }

  /**
   * @return Serialization type.
   */
  @Override
  protected SerializationTypes getSerializationTypes() {
    return SerializationTypes.AVRO;
  }

  /**
   * @param isKey - specifies if this converter is used for key or value.
   * @return Encoder.
   */
  @Override
  protected Encoder<byte[], byte[]> getEncoder(boolean isKey) {
    // Chain for Avro: the field-level Avro encoder is listed first and the base class's
    // whole-payload encoder second, and both share the same prefix and key flag.
    return new CompositeEncoderImpl<>(
            this.getConfigurationPrefix(),
            isKey,
            this.getSerializationTypes(),
            new AvroEncoder()
                    .setConfigurationPrefix(this.getConfigurationPrefix())
                    .setIsKeyTransformer(isKey),
            super.getEncoder(isKey));
  }
}
