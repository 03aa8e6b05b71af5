package io.confluent.crypto.encoding.impl.transformers.avro.commands;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.ObjectWrapper;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AvroCommandCache<T, C extends Command<ObjectWrapper<T>>> {

  private static final Logger LOGGER = LoggerFactory.getLogger(AvroCommandCache.class);

  /**
   * At most 100 entries; each one expires an hour after it was written, whether or not it was used
   * meanwhile.
   */
  private Cache<List<Object>, C> cache =
      CacheBuilder.newBuilder()
          .maximumSize(100)
          .expireAfterWrite(1, TimeUnit.HOURS).build();

  /**
   * Return the command instance for the subject and for the values it is built from.
   * @param subject subject for which command needs to be used
   * @param isKey is in key context
   * @param supplier command creation supplier
   * @param sources record schema and header values the command is built from
   * @return return command instance
   */
  public C getOrCreate(String subject, boolean isKey, Supplier<C> supplier, Object... sources) {

    // The k/v prefix keeps key and value commands of one subject apart. Sources compare element by
    // element, so a changed schema or header value gives a new entry.
    List<Object> key = Arrays.asList((isKey ? "k" : "v") + subject, Arrays.asList(sources));

    try {
      // The supplier runs only on a miss; a checked exception from it arrives as
      // ExecutionException and is rethrown unchecked.
      return cache.get(key, supplier::get);
    } catch (ExecutionException e) {
      LOGGER.error("Error retrieving value '{}'.", key, e);
      throw new RuntimeException(e);
    }
  }

}
