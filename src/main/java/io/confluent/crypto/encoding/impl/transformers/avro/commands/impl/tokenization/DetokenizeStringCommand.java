/*
 * Detokenizes a string field by asking the execution context's tokenization for the value behind
 * the token.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.tokenization;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.AbstractFieldCommand;

import org.apache.avro.Schema;
import org.apache.commons.lang3.StringUtils;

public class DetokenizeStringCommand<T>
    extends AbstractFieldCommand<T> {

  public DetokenizeStringCommand(final Schema.Field field) {
    super(field);
  }

  @Override
  public Object processValue(final Object value, EncodingExecutionContext executionContext) {
    final String toDetokenize = value.toString();
    // An empty string skips the lookup and returns the original object as it was, not its String
    // form.
    if (StringUtils.isEmpty(toDetokenize)) {
      return value;
    }

    return executionContext.getTokenization().getValue(toDetokenize);
  }
}
