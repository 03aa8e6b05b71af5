package io.confluent.crypto.encoding.impl.transformers.avro.commands;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import io.confluent.crypto.encoding.impl.transformers.avro.commands.impl.ObjectWrapper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AvroCommandCache<T, C extends Command<ObjectWrapper<T>>> {

  private static final Logger LOGGER = LoggerFactory.getLogger(AvroCommandCache.class);

  private Cache<String, C> cache =
      CacheBuilder.newBuilder()
          .maximumSize(100)
          .expireAfterWrite(1, TimeUnit.HOURS).build();

  /**
   * Return the command instance for the subject.
   * @param subject subject for which command needs to be used
   * @param isKey is in key context
   * @param supplier command creation supplier
   * @return return command instance
   */
  public C getOrCreate(String subject, boolean isKey, Supplier<C> supplier) {

    String key = (isKey ? "k" : "v") + subject;

    try {
      return cache.get(key, supplier::get);
    } catch (ExecutionException e) {
      LOGGER.error("Error retrieving value '{}'.", key, e);
      throw new RuntimeException(e);
    }
  }

}
