// Stand-in for Confluent's AvroSchemaUtils; written from this project's callers, not the maker's code.
package io.confluent.kafka.serializers;

import java.nio.ByteBuffer;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericContainer;
import org.apache.avro.reflect.ReflectData;

/**
 * Finds the Avro schema of a value.
 */
public final class AvroSchemaUtils {

  private AvroSchemaUtils() {
  }

  /**
   * Gives the schema of a value: a primitive schema for null, booleans, numbers, strings and
   * bytes, the container's own schema for Avro data, else (with {@code useReflection}) the
   * schema reflected from its class; otherwise an {@link IllegalArgumentException}.
   */
  public static Schema getSchema(Object object, boolean useReflection) {
    if (object == null) {
      return Schema.create(Schema.Type.NULL);
    } else if (object instanceof Boolean) {
      return Schema.create(Schema.Type.BOOLEAN);
    } else if (object instanceof Integer) {
      return Schema.create(Schema.Type.INT);
    } else if (object instanceof Long) {
      return Schema.create(Schema.Type.LONG);
    } else if (object instanceof Float) {
      return Schema.create(Schema.Type.FLOAT);
    } else if (object instanceof Double) {
      return Schema.create(Schema.Type.DOUBLE);
    } else if (object instanceof CharSequence) {
      return Schema.create(Schema.Type.STRING);
    } else if (object instanceof byte[] || object instanceof ByteBuffer) {
      return Schema.create(Schema.Type.BYTES);
    } else if (object instanceof GenericContainer) {
      return ((GenericContainer) object).getSchema();
    } else if (useReflection) {
      return ReflectData.get().getSchema(object.getClass());
    }
    throw new IllegalArgumentException(
        "No Avro schema for " + object.getClass().getName() + " without reflection");
  }
}
