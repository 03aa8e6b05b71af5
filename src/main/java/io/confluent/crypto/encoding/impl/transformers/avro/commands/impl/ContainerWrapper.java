/*
 * Adapts a GenericContainerWithVersion to ObjectWrapper, so field reads and writes go to the Avro
 * record it holds, while getRecord returns the outer container with its version.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.commands.impl;

import io.confluent.kafka.serializers.GenericContainerWithVersion;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericRecord;

public class ContainerWrapper implements ObjectWrapper<GenericContainerWithVersion> {

  private final GenericContainerWithVersion containerWithVersion;
  private final GenericRecord record;

  @Override
  public GenericContainerWithVersion getRecord() {
    return this.containerWithVersion;
  }

  public ContainerWrapper(GenericContainerWithVersion containerWithVersion) {
    this.containerWithVersion = containerWithVersion;
    // The cast assumes the container is a record; any other container kind throws
    // ClassCastException here, at construction.
    this.record = (GenericRecord) containerWithVersion.container();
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
  public ObjectWrapper<GenericContainerWithVersion> copy(Schema schema) {
    return null;
  }
}
