package com.daltevex.data.typemap;

/**
 * Maps the type names of data files (e.g. "Double", "Date[yyyy-MM-dd]") to the classes and builders of their values.
 */
public interface TypemapModel {

    /**
     * @param name type name, optionally followed by a format in brackets
     * @return the builder of the type
     * @throws Exception if no class is known under that name
     */
    Builder getBuilder(String name) throws Exception;

    Builder getBuilder(Class c);

    /**
     * @return the builder of the type, or null if no class is known under that name
     */
    Builder findBuilder(String name);

    void addMapping(String string, Class cl);

    Class getClass(String type) throws Exception;

    /**
     * @return the type name of the class
     */
    String getType(Class c);

    String getType(int row);

    int getTypeCount();

    /**
     * Builds values of one type from their text.
     */
    interface Builder<T> {

        T parse(String string) throws InvalidValueException;

        T create(String string) throws InvalidValueException;

        String getName();

        Class getType();

    }

    /**
     * Creates the builders of one type, each with its own format.
     */
    interface BuilderFactory<T> {

        Builder<T> create(String format);

        String getName();

        Class getType();

    }

}
