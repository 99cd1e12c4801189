/*
 * Keeps values in a HashMap; isAvailable tests the key with containsKey, so a key set to null
 * counts as available even though getValue then returns null.
 */
package com.daltevex.data.properties;

import com.daltevex.resources.properties.PropertiesModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Properties model holding its values in memory.
 */
public class SimplePropertiesModel implements PropertiesModel {

    private final Map<String, Object> values = new HashMap<String, Object>();

    public boolean isAvailable(final String key) {
        return values.containsKey(key);
    }

    public Object getValue(final String key) {
        return values.get(key);
    }

    public void setValue(final String key, final Object value) {
        values.put(key, value);
    }

}
