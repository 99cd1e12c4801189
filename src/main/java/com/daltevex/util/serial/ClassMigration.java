package com.daltevex.util.serial;

import java.io.ObjectStreamClass;

/**
 * Finds today's class for a class descriptor read from a stream that an earlier release wrote.
 */
public interface ClassMigration {

    /**
     * @param streamClass descriptor read from the stream
     * @return the descriptor of today's class, or null if the class needs no migration or none is known
     */
    ObjectStreamClass resolve(ObjectStreamClass streamClass);

}
