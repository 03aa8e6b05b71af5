/*
 * Plugs the Connect JSON converter into SecuredConverter with the JSON serialization type, so
 * Connect data becomes JSON bytes that the base class's payload encoder then encodes.
 */
package io.confluent.replicator.secured.encrypt;

import io.confluent.kafka.secured.serializers.SerializationTypes;

import org.apache.kafka.connect.json.JsonConverter;
import org.apache.kafka.connect.storage.Converter;

/**
 * Secured Json Converter.
 */
public class SecuredJsonConverter extends SecuredConverter {
  /**
   * Constructor.
   */
  public SecuredJsonConverter() {
  }

  /**
   * @return JsonConverter instance.
   */
  @Override
  protected Converter getInnerConverter() {
    return new JsonConverter();
  }

  /**
   * @return Serialization type.
   */
  @Override
  protected SerializationTypes getSerializationTypes() {
    return SerializationTypes.JSON;
  }
}
