// Stand-in for Confluent's SubjectNameStrategy; written from this project's callers, not the maker's code.
package io.confluent.kafka.serializers.subject.strategy;

import org.apache.kafka.common.Configurable;

/**
 * Chooses the schema registry subject a topic's keys or values are registered under.
 *
 * @param <T> the kind of schema
 */
public interface SubjectNameStrategy<T> extends Configurable {

  /** Names the subject of the keys or values of a topic, whose data has the given schema. */
  String subjectName(String topic, boolean isKey, T schema);
}
