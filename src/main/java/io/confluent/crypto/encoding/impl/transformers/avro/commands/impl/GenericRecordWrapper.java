/*
 * Exposes an Avro GenericRecord through ObjectWrapper, with name-based field access delegated to
 * the record's own get and put.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.commands.impl;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericRecord;

public class GenericRecordWrapper<T extends GenericRecord>
    implements ObjectWrapper<GenericRecord> {

  final T record;

  public GenericRecordWrapper(T record) {
    this.record = record;
  }

  @Override
  public GenericRecord getRecord() {
    return record;
  }

  @Override
  public Object get(String fieldName) {
    return record.get(fieldName);
  }

  @Override
  public void put(String fieldName, Object value) {
    record.put(fieldName, value);
  }

  @Override
  public ObjectWrapper copy(Schema schema) {
    // deepCopy walks the record against the given schema, so the returned wrapper holds a separate
    // record and its puts leave this one untouched.
    return new GenericRecordWrapper<>(
        (GenericRecord) GenericData.get().deepCopy(schema, record)
    );
  }
}
