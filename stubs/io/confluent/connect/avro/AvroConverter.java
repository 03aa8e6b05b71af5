// Stand-in for Confluent's AvroConverter; written from this project's callers, not the maker's code.
package io.confluent.connect.avro;

import io.confluent.kafka.serializers.KafkaAvroSerializer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.avro.AvroRuntimeException;
import org.apache.avro.generic.GenericData;
import org.apache.kafka.common.errors.SerializationException;
import org.apache.kafka.common.header.Headers;
import org.apache.kafka.connect.data.Field;
import org.apache.kafka.connect.data.Schema;
import org.apache.kafka.connect.data.SchemaAndValue;
import org.apache.kafka.connect.data.Struct;
import org.apache.kafka.connect.errors.DataException;
import org.apache.kafka.connect.storage.Converter;

/**
 * Turns Connect data into Avro and writes it with {@link KafkaAvroSerializer}. Structs become
 * records, optional schemas become unions with null; only the Connect to Avro direction is
 * provided.
 */
public class AvroConverter implements Converter {

  private static final String DEFAULT_RECORD_NAME = "ConnectDefault";
  private static final Map<Schema.Type, org.apache.avro.Schema.Type> PRIMITIVES = Map.of(
      Schema.Type.INT8, org.apache.avro.Schema.Type.INT,
      Schema.Type.INT16, org.apache.avro.Schema.Type.INT,
      Schema.Type.INT32, org.apache.avro.Schema.Type.INT,
      Schema.Type.INT64, org.apache.avro.Schema.Type.LONG,
      Schema.Type.FLOAT32, org.apache.avro.Schema.Type.FLOAT,
      Schema.Type.FLOAT64, org.apache.avro.Schema.Type.DOUBLE,
      Schema.Type.BOOLEAN, org.apache.avro.Schema.Type.BOOLEAN,
      Schema.Type.STRING, org.apache.avro.Schema.Type.STRING,
      Schema.Type.BYTES, org.apache.avro.Schema.Type.BYTES);

  private final KafkaAvroSerializer serializer = new KafkaAvroSerializer();

  /** Configures the inner Avro serializer. */
  @Override
  public void configure(Map<String, ?> configs, boolean isKey) {
    serializer.configure(configs, isKey);
  }

  /** Converts the value to Avro and serializes it; a null value gives null. */
  @Override
  public byte[] fromConnectData(String topic, Schema schema, Object value) {
    return fromConnectData(topic, null, schema, value);
  }

  /** Converts the value to Avro and serializes it; a null value gives null. */
  @Override
  public byte[] fromConnectData(String topic, Headers headers, Schema schema, Object value) {
    if (value == null) {
      return null;
    }
    if (schema == null) {
      throw new DataException("The Avro converter stand-in needs a Connect schema");
    }
    try {
      org.apache.avro.Schema avroSchema = toAvroSchema(schema, new int[1]);
      return serializer.serialize(topic, headers, toAvroValue(schema, avroSchema, value));
    } catch (ClassCastException | AvroRuntimeException | SerializationException e) {
      throw new DataException("Cannot convert Connect data to Avro for topic " + topic, e);
    }
  }

  /** Not provided: this stand-in only converts to Avro. */
  @Override
  public SchemaAndValue toConnectData(String topic, byte[] value) {
    // This stub throws for every call. The public Confluent AvroConverter instead reads the Avro
    // bytes back into a Connect schema and value.
    throw new UnsupportedOperationException("The AvroConverter stand-in only converts to Avro");
  }

  private static org.apache.avro.Schema toAvroSchema(Schema schema, int[] unnamedRecords) {
    org.apache.avro.Schema avro = switch (schema.type()) {
      case ARRAY -> org.apache.avro.Schema.createArray(
          toAvroSchema(schema.valueSchema(), unnamedRecords));
      case MAP -> {
        if (schema.keySchema().type() != Schema.Type.STRING) {
          throw new DataException("Only maps with string keys convert to Avro");
        }
        yield org.apache.avro.Schema.createMap(toAvroSchema(schema.valueSchema(), unnamedRecords));
      }
      case STRUCT -> toAvroRecordSchema(schema, unnamedRecords);
      default -> org.apache.avro.Schema.create(PRIMITIVES.get(schema.type()));
    };
    return schema.isOptional() ? org.apache.avro.Schema.createUnion(
        org.apache.avro.Schema.create(org.apache.avro.Schema.Type.NULL), avro) : avro;
  }

  private static org.apache.avro.Schema toAvroRecordSchema(Schema schema, int[] unnamedRecords) {
    String name = schema.name();
    if (name == null) {
      name = DEFAULT_RECORD_NAME + (unnamedRecords[0]++ == 0 ? "" : unnamedRecords[0]);
    }
    List<org.apache.avro.Schema.Field> fields = new ArrayList<>();
    for (Field field : schema.fields()) {
      fields.add(new org.apache.avro.Schema.Field(field.name(),
          toAvroSchema(field.schema(), unnamedRecords), field.schema().doc(),
          field.schema().isOptional() ? org.apache.avro.Schema.Field.NULL_DEFAULT_VALUE : null));
    }
    int dot = name.lastIndexOf('.');
    return org.apache.avro.Schema.createRecord(dot < 0 ? name : name.substring(dot + 1),
        schema.doc(), dot < 0 ? null : name.substring(0, dot), false, fields);
  }

  private static Object toAvroValue(Schema schema, org.apache.avro.Schema avro, Object value) {
    if (value == null) {
      if (!schema.isOptional()) {
        throw new DataException("Null value for a required " + schema.type());
      }
      return null;
    }
    org.apache.avro.Schema branch =
        avro.getType() == org.apache.avro.Schema.Type.UNION ? avro.getTypes().get(1) : avro;
    return switch (schema.type()) {
      case INT8, INT16, INT32 -> ((Number) value).intValue();
      case INT64 -> ((Number) value).longValue();
      case FLOAT32 -> ((Number) value).floatValue();
      case FLOAT64 -> ((Number) value).doubleValue();
      case BOOLEAN -> (Boolean) value;
      case STRING -> (String) value;
      // A Connect Decimal has a BYTES schema but arrives as a BigDecimal. Here the ByteBuffer cast
      // fails, and the failure surfaces as a DataException. The public converter writes such a
      // value as an Avro decimal.
      case BYTES -> value instanceof byte[] ? ByteBuffer.wrap((byte[]) value) : (ByteBuffer) value;
      case ARRAY -> {
        GenericData.Array<Object> array = new GenericData.Array<>(((List<?>) value).size(), branch);
        for (Object element : (List<?>) value) {
          array.add(toAvroValue(schema.valueSchema(), branch.getElementType(), element));
        }
        yield array;
      }
      case MAP -> {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
          map.put((String) entry.getKey(),
              toAvroValue(schema.valueSchema(), branch.getValueType(), entry.getValue()));
        }
        yield map;
      }
      case STRUCT -> {
        GenericData.Record record = new GenericData.Record(branch);
        for (Field field : schema.fields()) {
          record.put(field.name(), toAvroValue(field.schema(),
              branch.getField(field.name()).schema(), ((Struct) value).get(field)));
        }
        yield record;
      }
    };
  }
}
