/*
 * Static-name policy whose providers read field metadata from the metadata schema.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl;

public class CatalogPolicy extends StaticNamePolicy {
  public CatalogPolicy() {
    super(CatalogMetadataProvider::new);
  }
}
