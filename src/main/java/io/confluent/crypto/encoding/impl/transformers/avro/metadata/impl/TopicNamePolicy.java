package io.confluent.crypto.encoding.impl.transformers.avro.metadata.impl;

import org.apache.avro.Schema;

/**
 * Avro data encryption policy that keeps the encoding metadata schema of a topic's
 * values under a `*-metadata` subject derived from the topic name.
 */
public class TopicNamePolicy extends AbstractPolicy {

  /**
   * Only the topic matters here; the subject and schema are ignored, so every value schema of one
   * topic shares one metadata subject.
   */
  @Override
  protected String getMetaDataSubject(String topic, String subject, Schema objectSchema) {
    // For example, topic "orders" maps to the subject "orders-metadata".
    return topic + "-metadata";
  }
}
