package com.daltevex.util.serial;

import java.io.ObjectStreamClass;

/**
 * Maps the classes of earlier Daltevex releases, which lived in other packages (e.g.
 * com.daltevex.application.info.data.v2.SimpleInfoModel), to today's class of the same name in the packages that hold
 * serialized classes. The caller checks that the serial version of the class found matches.
 */
public class DaltevexClassMigration implements ClassMigration {

    private static final String PREFIX = "com.daltevex.";

    private static final String[] PACKAGES = {
            "com.daltevex.data.", "com.daltevex.data.table.", "com.daltevex.data.type.", "com.daltevex.data.type.series.",
            "com.daltevex.data.array.", "com.daltevex.data.matrix.", "com.daltevex.data.properties.",
            "com.daltevex.data.source.", "com.daltevex.database.", "com.daltevex.application.", "com.daltevex.hierarchy."
    };

    public ObjectStreamClass resolve(final ObjectStreamClass streamClass) {
        final String name = streamClass.getName();
        if (!name.startsWith(PREFIX) || find(name) != null) {
            return null;
        }
        final String simpleName = name.substring(name.lastIndexOf('.') + 1);
        for (final String packageName : PACKAGES) {
            final Class today = find(packageName + simpleName);
            if (today != null) {
                return ObjectStreamClass.lookup(today);
            }
        }
        return null;
    }

    private static Class find(final String name) {
        try {
            return Class.forName(name, false, DaltevexClassMigration.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

}
