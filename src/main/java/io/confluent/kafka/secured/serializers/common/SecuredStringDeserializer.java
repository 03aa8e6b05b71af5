/*
 * Secured deserializer for String values: Kafka's StringDeserializer is the inner deserializer,
 * and the decoder chain is widened so Base64 is undone before any decoders the base class
 * supplies. It is the counterpart of the string serializer, whose encoder chain ends with Base64.
 */
package io.confluent.kafka.secured.serializers.common;

import io.confluent.crypto.encoding.Decoder;
import io.confluent.crypto.encoding.impl.Base64Decoder;
import io.confluent.crypto.encoding.impl.CompositeDecoderImpl;
import io.confluent.kafka.secured.serializers.SecuredGenericDeserializer;

import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.serialization.StringDeserializer;

/**
 * Factory for initializing a string deserializer
 */
public class SecuredStringDeserializer extends SecuredGenericDeserializer<String> {

  public SecuredStringDeserializer() { }

  @Override
  protected Deserializer<String> getInnerDeserializer(final String prefix) {
    return new StringDeserializer();
  }

  /**
   * The decoding is as follows:
   * <ol>
   * <li>Base64 decoding</li>
   * <li>Application decoders if specified</li>
   * </ol>
   */
  @Override
  protected Decoder<byte[], byte []> getDecoder(final String prefix, final boolean isKey) {
    // Both prefix and isKey go to the composite and to the base decoder, so the base decoder is
    // resolved for the same prefix and key or value side.
    return new CompositeDecoderImpl<>(prefix,
        isKey,
        new Base64Decoder(),
        super.getDecoder(prefix, isKey)
        );
  }

}
