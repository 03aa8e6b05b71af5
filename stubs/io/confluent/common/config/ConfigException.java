// Stand-in for Confluent's common ConfigException; written from this project's callers, not the maker's code.
package io.confluent.common.config;

/**
 * A configuration value that is missing or wrong.
 */
public class ConfigException extends RuntimeException {

  /** Creates the exception for the setting {@code name}, given {@code value} (may be null). */
  public ConfigException(String name, Object value, String message) {
    super("Invalid value " + value + " for configuration " + name
        + (message == null ? "" : ": " + message));
  }
}
