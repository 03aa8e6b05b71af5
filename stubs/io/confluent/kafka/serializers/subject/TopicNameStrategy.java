// Stand-in for Confluent's TopicNameStrategy; written from this project's callers, not the maker's code.
package io.confluent.kafka.serializers.subject;

import io.confluent.kafka.serializers.subject.strategy.SubjectNameStrategy;

import java.util.Map;

/**
 * Names the subject after the topic: {@code <topic>-key} or {@code <topic>-value}.
 */
public class TopicNameStrategy implements SubjectNameStrategy<Object> {

  /** Takes no settings. */
  @Override
  public void configure(Map<String, ?> configs) {
  }

  /** @return {@code <topic>-key} or {@code <topic>-value}. */
  @Override
  public String subjectName(String topic, boolean isKey, Object schema) {
    return topic + (isKey ? "-key" : "-value");
  }
}
