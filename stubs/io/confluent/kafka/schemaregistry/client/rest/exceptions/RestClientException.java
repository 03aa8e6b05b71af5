// Stand-in for Confluent's Schema Registry RestClientException; written from this project's callers, not the maker's code.
package io.confluent.kafka.schemaregistry.client.rest.exceptions;

/**
 * A request the schema registry refused, such as an unknown subject or schema id.
 */
public class RestClientException extends Exception {

  /** Creates the exception with what the registry could not do. */
  public RestClientException(String message) {
    super(message);
  }
}
