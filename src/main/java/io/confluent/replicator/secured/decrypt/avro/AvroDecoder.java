/*
 * Decodes Avro record bytes through a composite decoder that configure builds from an Avro
 * deserializing stage and an Avro re-serializing stage, whose types run byte[] to Object to
 * byte[]. Call the key flag and prefix setters before configure, because configure reads them, and
 * call decode only after configure.
 */
package io.confluent.replicator.secured.decrypt.avro;

import io.confluent.crypto.encoding.Decoder;
import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.CompositeDecoderImpl;

import java.util.Map;

public class AvroDecoder implements Decoder<byte[], byte[]> {
  private boolean isKeyDecoder;
  private String configurationPrefix;
  private Decoder<byte[], byte[]> innerDecoder;

  @Override
  public AvroDecoder setIsKeyTransformer(boolean isKey) {
    this.isKeyDecoder = isKey;
    return this;
  }

  @Override
  public AvroDecoder setConfigurationPrefix(String configurationPrefix) {
    this.configurationPrefix = configurationPrefix;
    return this;
  }

  @Override
  public byte[] decode(byte[] dataToDecode, EncodingExecutionContext executionContext) {
    // Throws NullPointerException if configure has not run yet, because innerDecoder is only
    // assigned there.
    return this.innerDecoder.decode(dataToDecode, executionContext);
  }

  @Override
  public void configure(Map<String, ?> configs) {
    this.innerDecoder = new CompositeDecoderImpl<>(
            this.configurationPrefix,
            this.isKeyDecoder,
            new AvroDeserializerDecoder()
                    .setIsKeyTransformer(this.isKeyDecoder),
            new AvroSerializerDecoder()
                    .setIsKeyTransformer(this.isKeyDecoder));
    this.innerDecoder.configure(configs);
  }
}
