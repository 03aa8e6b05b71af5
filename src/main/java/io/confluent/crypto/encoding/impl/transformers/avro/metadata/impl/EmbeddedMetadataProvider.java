/*
 * Provider built from one schema that serves as both the object and the metadata schema, so field
 * metadata comes from the object's own field properties.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl;

import org.apache.avro.Schema;

public class EmbeddedMetadataProvider extends DefaultMetadataProvider {

  @Override
  public Schema getObjectSchema() {
    return objectSchema;
  }

  public EmbeddedMetadataProvider(Schema objectSchema) {
    super(objectSchema);
  }
}
