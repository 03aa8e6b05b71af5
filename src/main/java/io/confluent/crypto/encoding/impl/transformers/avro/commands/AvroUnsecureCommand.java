/*
 * Runs the field commands that AvroUnsecureCommandBuilder produces on a wrapped record, then lets
 * the metadata provider write its metadata into the execution context's headers, in the same order
 * as the secure command.
 */
package io.confluent.crypto.encoding.impl.transformers.avro.commands;

import io.confluent.crypto.encoding.EncodingExecutionContext;
import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.ObjectWrapper;
import io.confluent.crypto.encoding.impl.transformers.avro.metadata.MetadataProvider;

import java.util.List;

public class AvroUnsecureCommand<T>
    extends AbstractCommandMacro<ObjectWrapper<T>, AbstractFieldCommand<T>> {

  final MetadataProvider metadataProvider;

  public AvroUnsecureCommand(List<AbstractFieldCommand<T>> commands,
      MetadataProvider metadataProvider) {
    super(commands);
    this.metadataProvider = metadataProvider;
  }


  @Override
  public ObjectWrapper<T> execute(ObjectWrapper<T> elementToProcess,
      EncodingExecutionContext executionContext) {

    ObjectWrapper<T> wrapper = super.execute(elementToProcess, executionContext);
    // This runs only after all field commands have returned, so an exception in any of them skips
    // it.
    metadataProvider.toHeader(executionContext.getHeaders());
    return wrapper;
  }

}
