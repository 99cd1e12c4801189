package com.daltevex.resources.properties;

/**
 * Values stored under keys, e.g. the settings of a dataset.
 */
public interface PropertiesModel {

    /**
     * @param key key of the value
     * @return true if a value is stored under the key
     */
    boolean isAvailable(final String key);

    /**
     * @param key key of the value
     * @return the value stored under the key, or null
     */
    Object getValue(final String key);

    /**
     * Stores the value under the key.
     *
     * @param key   key of the value
     * @param value value to store
     */
    void setValue(final String key, final Object value);

}
