/*
 * Reports the object schema as its schema and takes each field's metadata from the same-named
 * field of the fetched metadata schema. It returns null when that schema has no such field; the
 * parent's getMetadata then applies classifications.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl;

import java.util.Map;

import org.apache.avro.Schema;

public class CatalogMetadataProvider extends DefaultMetadataProvider {

  @Override
  public Schema getObjectSchema() {
    return objectSchema;
  }

  public CatalogMetadataProvider(
      Schema objectSchema,
      Schema metadataSchema,
      int metadataId,
      String metadataSubject
  ) {
    super(objectSchema, metadataSchema, metadataId, metadataSubject);
  }

  @Override
  protected Map<String, Object> doGetMetadata(Schema.Field field) {
    Schema.Field metadataField = metadataSchema.getField(field.name());
    return metadataField != null ? metadataField.getObjectProps() : null;
  }
}
