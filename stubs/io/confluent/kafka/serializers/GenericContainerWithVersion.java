// Stand-in for Confluent's GenericContainerWithVersion; written from this project's callers, not the maker's code.
package io.confluent.kafka.serializers;

import org.apache.avro.generic.GenericContainer;

/**
 * A deserialized Avro container, made with the version its writer schema has in its subject.
 */
public class GenericContainerWithVersion {

  private final GenericContainer container;

  /** Wraps deserialized data; the version is not kept, as no caller reads it. */
  public GenericContainerWithVersion(GenericContainer container, Integer version) {
    this.container = container;
  }

  /** @return the deserialized data. */
  public GenericContainer container() {
    return container;
  }
}
