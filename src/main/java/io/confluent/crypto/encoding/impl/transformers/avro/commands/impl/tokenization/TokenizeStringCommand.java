/*
 * Replaces a string field with a token from the execution context's tokenization, and uses a
 * formatted token when a pattern property is configured.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.tokenization;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.AbstractFieldCommand;

import java.util.Map;

import org.apache.avro.Schema;
import org.apache.commons.lang3.StringUtils;

public class TokenizeStringCommand<T>
    extends AbstractFieldCommand<T> {

  private final String format;

  public TokenizeStringCommand(
      final Map<String, Object> properties,
      final Schema.Field field
  ) {
    super(field);
    // The pattern is read once here, and a missing key leaves it null.
    this.format = (String) properties.getOrDefault("pattern", null);
  }

  @Override
  public Object processValue(final Object value, EncodingExecutionContext executionContext) {
    final String valueToTokenize = value.toString();
    if (StringUtils.isEmpty(valueToTokenize)) {
      // Empty input skips tokenization; unlike detokenizing, this returns the String form, so an
      // empty Utf8 comes back as a String.
      return valueToTokenize;
    }

    // With no pattern, either null or "", a plain token is produced; otherwise the pattern goes to
    // getFormattedToken.
    if (StringUtils.isEmpty(format)) {
      return executionContext.getTokenization().getToken(valueToTokenize);
    }

    return executionContext.getTokenization().getFormattedToken(valueToTokenize, format);
  }
}
