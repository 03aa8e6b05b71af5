package io.confluent.crypto.encoding.impl.transformers;

import io.confluent.crypto.encoding.impl.transformers.avro.FieldDecryptionTransformer;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.ObjectWrapper;
import io.confluent.kafka.serializers.GenericContainerWithVersion;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericRecord;

/**
 * Transformer which allows decrypting/tokenizing/de-tokenizing for object containers.
 */
public class ContainerFieldDecryptionTransformer extends
    FieldDecryptionTransformer<GenericContainerWithVersion> {

  /**
   * Wrapper for the {@link GenericContainerWithVersion} container, implements a common interface
   * for record processing.
   */
  public class ContainerWrapper implements ObjectWrapper<GenericContainerWithVersion> {

    @Override
    public GenericContainerWithVersion getRecord() {
      // This returns the wrapped container itself. Changes made through put are therefore visible
      // to whoever holds the container.
      return this.containerWithVersion;
    }

    private GenericContainerWithVersion containerWithVersion;
    private GenericRecord record;

    /**
     * Constructor which takes the container instance as input.
     *
     * @param containerWithVersion The object container.
     */
    public ContainerWrapper(GenericContainerWithVersion containerWithVersion) {
      this.containerWithVersion = containerWithVersion;
      // The container must hold a GenericRecord. Any other container type fails here with a
      // ClassCastException, before any field is read.
      this.record = (GenericRecord) containerWithVersion.container();
    }

    /**
     * Gets nested fields within a field.
     *
     * @param fieldName Name of the field.
     * @return field in the container.
     */
    @Override
    public Object get(String fieldName) {
      // This is a lookup by top-level field name on the record held by the container.
      return this.record.get(fieldName);
    }

    /**
     * Sets nested field.
     *
     * @param fieldName Name of the field to set.
     * @param object    The new value.
     */
    @Override
    public void put(String fieldName, Object object) {
      // This writes into the record in place, with no copy, so the container's record is changed.
      this.record.put(fieldName, object);
    }

    /**
     * Not required for {@link GenericContainerWithVersion} implementation hence returns null.
     * @param schema the schema information to use when creating the copy.
     * @return Copy of record with proper schema, always returns null.
     */
    @Override
    public ObjectWrapper<GenericContainerWithVersion> copy(Schema schema) {
      // No copy is made. Callers get null, whatever schema is passed.
      return null;
    }
  }

  @Override
  protected ObjectWrapper<GenericContainerWithVersion> getWrapper(
      GenericContainerWithVersion record) {
    // A new wrapper is created for each record, so no state is shared between records.
    return new ContainerWrapper(record);
  }
}
