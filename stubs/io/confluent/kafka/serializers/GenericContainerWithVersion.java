// Stand-in for Confluent's GenericContainerWithVersion; written from this project's callers, not the maker's code.
package io.confluent.kafka.serializers;

import org.apache.avro.generic.GenericContainer;

/**
 * A deserialized Avro container with the version its writer schema has in its subject.
 */
public class GenericContainerWithVersion {

  private final GenericContainer container;
  private final Integer version;

  /** Pairs deserialized data with its writer schema's version in its subject. */
  public GenericContainerWithVersion(GenericContainer container, Integer version) {
    this.container = container;
    this.version = version;
  }

  /** @return the deserialized data. */
  public GenericContainer container() {
    return container;
  }

  /** @return the writer schema's version in its subject. */
  public Integer version() {
    return version;
  }
}
