// Stand-in for Confluent's KafkaAvroSerializer; written from this project's callers, not the maker's code.
package io.confluent.kafka.serializers;

import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.generic.GenericDatumWriter;
import org.apache.avro.io.BinaryEncoder;
import org.apache.avro.io.DatumWriter;
import org.apache.avro.io.EncoderFactory;
import org.apache.avro.reflect.ReflectDatumWriter;
import org.apache.avro.specific.SpecificDatumWriter;
import org.apache.avro.specific.SpecificRecord;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.Serializer;

/**
 * Writes Avro data in the schema registry wire format: byte 0, the 4-byte big-endian schema
 * id, then the Avro binary encoding. The schema is registered under the subject the key or
 * value strategy names.
 */
public class KafkaAvroSerializer extends AbstractAvroSerDe implements Serializer<Object> {

  private final boolean useReflection;
  private boolean isKey;

  /** Creates a serializer for Avro generic and specific data and primitive values. */
  public KafkaAvroSerializer() {
    this(false);
  }

  /** Creates a serializer that, with {@code useReflection}, also writes plain Java objects. */
  protected KafkaAvroSerializer(boolean useReflection) {
    this.useReflection = useReflection;
  }

  /** Reads the schema registry and subject name strategy settings. */
  @Override
  public void configure(Map<String, ?> configs, boolean isKey) {
    this.isKey = isKey;
    configureSerDe(configs);
  }

  /** Serializes the value; null gives null. */
  @Override
  public byte[] serialize(String topic, Object record) {
    if (record == null) {
      return null;
    }
    try {
      Schema schema = AvroSchemaUtils.getSchema(record, useReflection);
      int id = schemaRegistry.register(getSubjectName(topic, isKey, record, schema), schema);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      out.write(0);
      out.write(ByteBuffer.allocate(4).putInt(id).array());
      BinaryEncoder encoder = EncoderFactory.get().directBinaryEncoder(out, null);
      Object datum = record instanceof byte[] ? ByteBuffer.wrap((byte[]) record) : record;
      writer(record, schema).write(datum, encoder);
      encoder.flush();
      return out.toByteArray();
    } catch (IOException | RestClientException | RuntimeException e) {
      throw new SerializationException("Error serializing Avro data for topic " + topic, e);
    }
  }

  /** Serializes the value; the headers are not used. */
  @Override
  public byte[] serialize(String topic, Headers headers, Object record) {
    return serialize(topic, record);
  }

  private DatumWriter<Object> writer(Object record, Schema schema) {
    if (record instanceof SpecificRecord) {
      return new SpecificDatumWriter<>(schema);
    } else if (useReflection && !(record instanceof GenericContainer)) {
      return new ReflectDatumWriter<>(schema);
    }
    return new GenericDatumWriter<>(schema);
  }
}
