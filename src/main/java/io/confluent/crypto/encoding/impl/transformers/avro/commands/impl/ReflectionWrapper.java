/*
 * Gives field-by-name access to an arbitrary Java object through reflection. Field lookups are
 * cached per wrapper instance, and access failures are logged and rethrown as RuntimeException.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.commands.impl;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReflectionWrapper<T> implements ObjectWrapper<T> {

  private static final Logger LOGGER = LoggerFactory.getLogger(ReflectionWrapper.class);

  private final T record;
  /**
   * Cache from field name to its accessible Field, filled lazily by getField and kept only for
   * this wrapper's lifetime.
   */
  private Map<String, Field> fields = new HashMap<>();

  public ReflectionWrapper(T record) {
    Objects.requireNonNull(record, "Record cannot be null.");
    this.record = record;
  }

  @Override
  public T getRecord() {
    return this.record;
  }

  @Override
  public Object get(String fieldName) {
    final Field field = getField(fieldName);
    try {
      return field.get(record);
    } catch (IllegalAccessException e) {
      LOGGER.error("Error getting value for field '{}'", fieldName, e);
      throw new RuntimeException(e);
    }
  }

  @Override
  public void put(String fieldName, Object value) {
    final Field field = getField(fieldName);
    try {
      field.set(record, value);
    } catch (IllegalAccessException e) {
      LOGGER.error("Error getting value for field '{}'", fieldName, e);
      throw new RuntimeException(e);
    }
  }

  @Override
  public ObjectWrapper<T> copy(Schema schema) {
    return new ReflectionWrapper<T>(this.record);
  }

  private Field getField(String fieldName) {
    return fields.computeIfAbsent(
        fieldName,
        f -> {
          try {
            // getDeclaredField searches only the record's own class, so a field inherited from a
            // superclass throws NoSuchFieldException.
            final Field declaredField = this.record.getClass().getDeclaredField(fieldName);
            // Setting the Field accessible lets get and put reach private fields.
            declaredField.setAccessible(true);
            return declaredField;
          } catch (NoSuchFieldException e) {
            LOGGER.error("Error getting value for field '{}'", fieldName, e);
            // computeIfAbsent stores nothing when the function throws, so a later call for the
            // same name repeats the lookup.
            throw new RuntimeException(e);

          }
        }
    );
  }
}
