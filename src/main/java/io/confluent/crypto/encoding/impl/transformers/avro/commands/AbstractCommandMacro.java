/*
 * Runs a fixed list of commands in list order on one element. Each command's return value is
 * discarded and the same input is returned, so commands must change the element in place.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.commands;

import io.confluent.crypto.encoding.EncodingExecutionContext;

import java.util.List;

public class AbstractCommandMacro<T, C extends Command<T>> implements Command<T> {

  private final List<C> commands;

  /**
   * Create a macro command.
   * @param commands list of commands to be executed
   */
  public AbstractCommandMacro(List<C> commands) {
    this.commands = commands;
  }


  @Override
  public T execute(T elementToProcess,
      EncodingExecutionContext executionContext) {
    commands.forEach(command -> command.execute(elementToProcess, executionContext));
    return elementToProcess;
  }
}
