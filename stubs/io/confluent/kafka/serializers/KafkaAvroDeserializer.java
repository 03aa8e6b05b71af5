// Stand-in for Confluent's KafkaAvroDeserializer; written from this project's callers, not the maker's code.
package io.confluent.kafka.serializers;

import io.confluent.kafka.schemaregistry.client.rest.exceptions.RestClientException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.DatumReader;
import org.apache.avro.io.DecoderFactory;
import org.apache.avro.reflect.ReflectData;
import org.apache.avro.reflect.ReflectDatumReader;
import org.apache.avro.specific.SpecificData;
import org.apache.avro.specific.SpecificDatumReader;
import org.apache.avro.util.Utf8;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.common.serialization.Deserializer;
import org.apache.kafka.common.utils.Utils;

/**
 * Reads data written by {@link KafkaAvroSerializer}: the writer schema comes from the schema
 * registry by the id in the payload. Gives generic records, or specific records when
 * {@code specific.avro.reader} is set and the record class is found.
 */
public class KafkaAvroDeserializer extends AbstractAvroSerDe implements Deserializer<Object> {

  private static final int HEADER_SIZE = 5;

  private final Class<?> reflectionType;
  private boolean specificReader;

  /** Creates a deserializer giving generic data (or specific, as configured). */
  public KafkaAvroDeserializer() {
    this(null);
  }

  /** Creates a deserializer reading into a class by reflection (null: generic/specific). */
  protected KafkaAvroDeserializer(Class<?> reflectionType) {
    this.reflectionType = reflectionType;
  }

  /** Reads the schema registry, subject name strategy and {@code specific.avro.reader} settings. */
  @Override
  public void configure(Map<String, ?> configs, boolean isKey) {
    configureSerDe(configs);
    specificReader = Boolean.parseBoolean(String.valueOf(configs.get("specific.avro.reader")));
  }

  /** Deserializes the payload; null gives null. */
  @Override
  public Object deserialize(String topic, byte[] payload) {
    if (payload == null) {
      return null;
    }
    Object value = read(payload, writerSchema(payload));
    return value instanceof Utf8 ? value.toString()
        : value instanceof ByteBuffer ? Utils.toArray((ByteBuffer) value) : value;
  }

  /** Deserializes the payload; the headers are not used. */
  @Override
  public Object deserialize(String topic, Headers headers, byte[] payload) {
    return deserialize(topic, payload);
  }

  /**
   * Deserializes Avro container data (record, array, enum, fixed) with the version of its
   * writer schema in the subject the key or value strategy names; null gives null.
   */
  protected GenericContainerWithVersion deserializeWithSchemaAndVersion(
      String topic, boolean isKey, byte[] payload) {
    if (payload == null) {
      return null;
    }
    Schema writerSchema = writerSchema(payload);
    Object value = read(payload, writerSchema);
    if (!(value instanceof GenericContainer)) {
      throw new SerializationException("Not Avro container data: " + writerSchema.getType());
    }
    String subject = getSubjectName(topic, isKey, null, writerSchema);
    try {
      return new GenericContainerWithVersion(
          (GenericContainer) value, schemaRegistry.getVersion(subject, writerSchema));
    } catch (IOException | RestClientException e) {
      throw new SerializationException("No version of the schema in subject " + subject, e);
    }
  }

  private Schema writerSchema(byte[] payload) {
    if (payload.length < HEADER_SIZE || payload[0] != 0) {
      throw new SerializationException("Unknown magic byte or payload too short");
    }
    int id = ByteBuffer.wrap(payload, 1, 4).getInt();
    try {
      return schemaRegistry.getById(id);
    } catch (IOException | RestClientException e) {
      throw new SerializationException("Error retrieving Avro schema for id " + id, e);
    }
  }

  private Object read(byte[] payload, Schema writerSchema) {
    DatumReader<Object> reader;
    Class<?> specificClass = specificReader && writerSchema.getType() == Schema.Type.RECORD
        ? SpecificData.get().getClass(writerSchema) : null;
    if (reflectionType != null) {
      reader = new ReflectDatumReader<>(writerSchema, ReflectData.get().getSchema(reflectionType));
    } else if (specificClass != null) {
      reader = new SpecificDatumReader<>(writerSchema, SpecificData.get().getSchema(specificClass));
    } else {
      reader = new GenericDatumReader<>(writerSchema);
    }
    try {
      return reader.read(null, DecoderFactory.get().binaryDecoder(
          payload, HEADER_SIZE, payload.length - HEADER_SIZE, null));
    } catch (IOException | RuntimeException e) {
      throw new SerializationException("Error deserializing Avro data", e);
    }
  }
}
