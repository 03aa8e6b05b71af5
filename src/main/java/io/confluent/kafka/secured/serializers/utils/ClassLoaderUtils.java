/*
 * Creates configurable components by reflection. getInstance fills a key template with a component
 * name, reads the class name stored under that key and passes it to getClassInstance.
 * getClassInstance loads the class and calls its public no-argument constructor. It then asks the
 * new instance for an AbstractConfig built from EncryptionProperties over the same properties and
 * name, and passes the name, that config and the raw properties to configure. Reflection failures
 * are logged and rethrown wrapped in a RuntimeException.
 */
package io.confluent.kafka.secured.serializers.utils;

import io.confluent.kafka.secured.common.configuration.AbstractConfigurable;
import io.confluent.kafka.secured.common.configuration.Configurable;
import io.confluent.kafka.secured.common.configuration.EncryptionProperties;
import io.confluent.kafka.secured.common.exceptions.MissingConfigurationException;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.config.AbstractConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClassLoaderUtils {

    private final static Logger LOGGER = LoggerFactory.getLogger(ClassLoaderUtils.class);

    /**
     * Fails fast with MissingConfigurationException when no class is named, before any reflection
     * is tried.
     */
    public static <T extends AbstractConfigurable> T getInstance(final String classCfgKey,
                                                                 final Map<String, ?> properties,
                                                                 final String name) {
        // classCfgKey is a format template; for example "x.%s.class" with the name "a" gives the
        // key "x.a.class".
        final String classKey = String.format(classCfgKey, name);
        // A value that is not a String makes this cast throw ClassCastException.
        final String classType = (String) properties.get(classKey);
        // Both a missing (null) value and an empty string count as undefined here.
        if (StringUtils.isEmpty(classType)) {
            LOGGER.error("'{}' no class type defined.", classKey);
            throw new MissingConfigurationException(String.format("'%s' no class type defined.", classKey));
        }

        return getClassInstance(properties, name, classType);
    }

    public static <T extends Configurable> T getClassInstance(Map<String, ?> properties,
                                                                 String name,
                                                                 String classType) {
        try {
            LOGGER.info("Creating instance of type '{}' with name '{}'.", classType, name);

            // The cast is unchecked; a class that does not implement the expected type fails with
            // ClassCastException when the instance is assigned or used, and that exception is not
            // caught below.
            final Class<T> tclass = (Class<T>) Class.forName(classType);
            final T instance = tclass.getConstructor().newInstance();

            // getConfig must run before configure, because configure receives the config object
            // that getConfig builds.
            final AbstractConfig cfg = instance.getConfig(new EncryptionProperties(properties, name), name);
            instance.configure(name, cfg, properties);

            return instance;
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException
                 | InvocationTargetException e) {
            LOGGER.error("Error instantiating class '{}'", classType, e);
            // Every checked reflection failure reaches the caller as an unchecked
            // RuntimeException, with the original as its cause.
            throw new RuntimeException(e);
        }
    }
}
