/*
 * Serde that pairs a new SecuredKafkaAvroSerializer with a new SecuredKafkaAvroDeserializer for
 * generic Object data, one pair per serde instance.
 */
package io.confluent.kafka.secured.serializers.avro;

import io.confluent.kafka.secured.serializers.SecuredGenericSerde;

public class SecuredAvroSerde extends SecuredGenericSerde<Object, SecuredKafkaAvroSerializer, SecuredKafkaAvroDeserializer> {

  public SecuredAvroSerde() {
    super(new SecuredKafkaAvroSerializer(), new SecuredKafkaAvroDeserializer());
  }

}
