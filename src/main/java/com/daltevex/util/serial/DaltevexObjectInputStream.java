package com.daltevex.util.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Object stream that reads what earlier releases wrote: classes that have since moved are read as today's class of the
 * same serial version.
 */
public class DaltevexObjectInputStream extends ObjectInputStream {

    private static final ClassMigration migration = new DaltevexClassMigration();

    public DaltevexObjectInputStream(final InputStream input) throws IOException {
        super(input);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        final ObjectStreamClass streamClass = super.readClassDescriptor();
        final ObjectStreamClass todayClass = migration.resolve(streamClass);
        if (todayClass != null && todayClass.getSerialVersionUID() == streamClass.getSerialVersionUID()) {
            return todayClass;
        }
        return streamClass;
    }

}
