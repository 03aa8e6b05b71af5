/*
 * Common view over a record, so field commands can read, write and copy fields by name whatever
 * the underlying type.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.commands.impl;

import org.apache.avro.Schema;

public interface ObjectWrapper<T> {

  T getRecord();

  Object get(String fieldName);

  void put(String fieldName, Object value);

  ObjectWrapper<T> copy(Schema schema);

}
