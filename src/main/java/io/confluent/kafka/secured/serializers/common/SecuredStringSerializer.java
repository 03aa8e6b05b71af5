/*
 * Secured serializer for String values: Kafka's StringSerializer turns the string into bytes, the
 * type is tagged KAFKA_STRING, and the encoder chain gains a Base64 step after the base class's
 * encoders.
 */
package io.confluent.kafka.secured.serializers.common;

import io.confluent.crypto.encoding.Encoder;
import io.confluent.crypto.encoding.impl.Base64Encoder;
import io.confluent.crypto.encoding.impl.CompositeEncoderImpl;
import io.confluent.kafka.secured.serializers.SecuredGenericSerializer;
import io.confluent.kafka.secured.serializers.SerializationTypes;

import org.apache.kafka.common.serialization.Serializer;
import org.apache.kafka.common.serialization.StringSerializer;

/**
 * Factory for initializing a string serializer
 */
public class SecuredStringSerializer extends SecuredGenericSerializer<String> {

  public SecuredStringSerializer() { }

  @Override
  public SerializationTypes getSerializationType() {
    return SerializationTypes.KAFKA_STRING;
  }

  @Override
  protected Serializer<String> getInnerSerializer(final String prefix) {
    return new StringSerializer();
  }

  @Override
  protected Encoder<byte[], byte []> getEncoder(final String prefix, final boolean isKey) {
    // The argument order mirrors the string deserializer's decoder chain, with Base64 last here
    // and first there; changing one order without the other would stop values from round-tripping.
    // getSerializationType() passes the KAFKA_STRING tag into the composite.
    return new CompositeEncoderImpl<>(prefix,
        isKey,
        getSerializationType(),
        super.getEncoder(prefix, isKey),
        new Base64Encoder()
        );
  }

}
