package io.confluent.replicator.secured.encrypt;

import io.confluent.crypto.encoding.Encoder;
import io.confluent.crypto.encoding.impl.Base64Encoder;
import io.confluent.crypto.encoding.impl.CompositeEncoderImpl;
import io.confluent.kafka.secured.serializers.SerializationTypes;

import org.apache.kafka.connect.storage.Converter;
import org.apache.kafka.connect.storage.StringConverter;

/**
 * Secured string Converter.
 */
public class SecuredStringConverter extends SecuredConverter {
  /**
   * StringConverter constructor.
   */
  public SecuredStringConverter() {
  }

  /**
   * @return StringConverter instance.
   */
  @Override
  protected Converter getInnerConverter() {
    return new StringConverter();
  }

  /**
   * @param isKey - specifies if this converter is used for key or value.
   * @return Returns composite encoder which includes:
   * {@link io.confluent.crypto.encoding.impl.PayloadEncoder},
   * {@link Base64Encoder}.
   */
  @Override
  protected Encoder<byte[], byte[]> getEncoder(boolean isKey) {
    // Base64Encoder is listed after the payload encoder, so it receives the payload encoder's
    // output. The composite is tagged KAFKA_STRING.
    return new CompositeEncoderImpl<>(
            this.getConfigurationPrefix(),
            isKey,
            SerializationTypes.KAFKA_STRING,
            super.getEncoder(isKey),
            new Base64Encoder());
  }

  /**
   * @return Serialization type.
   */
  @Override
  protected SerializationTypes getSerializationTypes() {
    return SerializationTypes.KAFKA_STRING;
  }
}
