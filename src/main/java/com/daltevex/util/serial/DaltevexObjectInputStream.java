package com.daltevex.util.serial;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Object stream that reads what earlier releases wrote: classes that have since moved are read as today's class of the
 * same serial version. Only the classes of {@link #FILTER} are read.
 */
public class DaltevexObjectInputStream extends ObjectInputStream {

    /**
     * The classes that serialized tables, data models and documents hold: Daltevex's own, JTS geometries and the value
     * and column classes of the type map. Any other class is refused.
     */
    public static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter("com.daltevex.**;"
            + "com.vividsolutions.jts.**;java.lang.*;java.util.*;java.math.*;java.sql.*;java.net.URL;java.io.File;"
            + "java.awt.Color;java.awt.Image;java.awt.image.BufferedImage;javax.swing.Icon;javax.swing.ImageIcon;"
            + "javax.swing.table.AbstractTableModel;javax.swing.event.EventListenerList;!*");

    private static final ClassMigration migration = new DaltevexClassMigration();

    public DaltevexObjectInputStream(final InputStream input) throws IOException {
        super(input);
        // Set in the constructor, before any object is read. The trailing !* refuses every class
        // not listed. A "**" pattern takes subpackages and ".*" only the package itself, so
        // java.util.concurrent classes are refused.
        setObjectInputFilter(FILTER);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        final ObjectStreamClass streamClass = super.readClassDescriptor();
        final ObjectStreamClass todayClass = migration.resolve(streamClass);
        // The migrated class is used only with the same serial version; otherwise the descriptor
        // read is kept.
        if (todayClass != null && todayClass.getSerialVersionUID() == streamClass.getSerialVersionUID()) {
            return todayClass;
        }
        return streamClass;
    }

}
