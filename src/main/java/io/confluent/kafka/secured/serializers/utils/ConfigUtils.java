/*
 * Helpers for reading configuration maps. instantiate loads the class named under
 * "<prefix>.class", checks that it fits the target type and creates it with its no-argument
 * constructor. If the result implements Kafka's Configurable, it is configured with the child view
 * that getChildConfig builds for that prefix. getValue reads a string under one key and falls back
 * to a second key.
 */
package io.confluent.kafka.secured.serializers.utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.kafka.common.Configurable;
import org.apache.kafka.common.config.ConfigException;

public class ConfigUtils {

    @SuppressWarnings("unchecked")
    public static <T> T instantiate(Class<T> targetClass, String prefix, Map<String, ?> config) {

        // A value that is not a String makes this cast throw ClassCastException instead of
        // ConfigException.
        String componentClassName = (String) config.get(prefix + ".class");

        if (componentClassName == null) {
            throw new ConfigException("Mandatory parameter '" + prefix + ".class' missing");
        }

        Class<?> componentClass;
        try {
            componentClass = Class.forName(componentClassName);
        } catch (ClassNotFoundException e) {
            throw new ConfigException(prefix + ".class", componentClassName, "Could not find component class");
        }

        // This checks that the class fits the target type before creating it, so a mismatch is
        // reported as a ConfigException and not as a later cast failure.
        if (!targetClass.isAssignableFrom(componentClass)) {
            throw new ConfigException(prefix + ".class", componentClassName,
                           "The component is not " + targetClass.getName());
        }

        T component;
        try {
            // Class.newInstance needs an accessible no-argument constructor; any exception that
            // constructor throws is not wrapped here.
            component = (T) componentClass.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new ConfigException(prefix + ".class", componentClassName, "Could not instantiate component class");
        }

        // Components that are not Kafka Configurable are returned as created, without
        // configuration.
        if (component instanceof Configurable) {
            ((Configurable) component).configure(getChildConfig(prefix, config));
        }

        return component;
    }

    /**
     * Builds a flat view for one component: entries outside the prefix are copied as they are,
     * then prefixed entries are copied with "<prefix>." removed. Because the second loop runs
     * last, a prefixed entry overrides a global one with the same short name; for example, with
     * prefix "db", the entries {"url":"a","db.url":"b"} give {"url":"b"}. The "db.class" entry
     * itself becomes "class".
     */
    public static Map<String, ?> getChildConfig(String prefix, Map<String, ?> config) {

        Map<String, Object> childConfig = new HashMap<>();
        for (Map.Entry<String, ?> e : config.entrySet()) {
            if (e.getKey().startsWith(prefix + ".")) {
                continue;
            }
            childConfig.put(e.getKey(), e.getValue());
        }

        for (Map.Entry<String, ?> e : config.entrySet()) {
            if (!e.getKey().startsWith(prefix + ".")) {
                continue;
            }
            // Cutting off prefix.length() + 1 characters also removes the dot after the prefix.
            childConfig.put(e.getKey().substring(prefix.length() + 1), e.getValue());
        }
        return childConfig;
    }

    /**
     * Falls back to alternativeKey when the first value is null or empty; the result can still be
     * null, and a value that is not a String throws ClassCastException.
     */
    public static String getValue(Map<String, Object> properties, String key, String alternativeKey) {
        String value = (String) properties.get(key);
        if (StringUtils.isEmpty(value)) {
            value = (String)properties.get(alternativeKey);
        }
        return value;
    }
}
