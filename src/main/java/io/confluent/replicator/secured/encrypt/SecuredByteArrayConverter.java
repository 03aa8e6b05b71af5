/*
 * Plugs the Connect byte-array converter into SecuredConverter with the KAFKA_BYTEARRAY
 * serialization type and relies on the base class's payload encoder. The base class sends values
 * that are already byte arrays past the inner converter.
 */
package io.confluent.replicator.secured.encrypt;

import io.confluent.kafka.secured.serializers.SerializationTypes;

import org.apache.kafka.connect.converters.ByteArrayConverter;
import org.apache.kafka.connect.storage.Converter;

/**
 * Secured Byte Array Converter.
 */
public class SecuredByteArrayConverter extends SecuredConverter {
  /**
   * Constructor.
   */
  public SecuredByteArrayConverter() {

  }

  /**
   * @return ByteArrayConverter instance.
   */
  @Override
  protected Converter getInnerConverter() {
    return new ByteArrayConverter();
  }

  /**
   * @return Serialization type.
   */
  @Override
  protected SerializationTypes getSerializationTypes() {
    return SerializationTypes.KAFKA_BYTEARRAY;
  }
}
