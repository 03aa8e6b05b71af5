/*
 * A single classification that acts on a mutable map of properties.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.classifications;

import java.util.Map;

public interface Classification {
  void apply(Map<String, Object> properties);
}
