/*
 * Reads serialized InfoScope models while rewriting stored class descriptors to classes available
 * now, with the shared DaltevexObjectInputStream filter installed in the constructor before any
 * object is read. readClassDescriptor maps every ImageIcon descriptor and the v2 SimpleInfoModel
 * name directly, and passes other classes to a DaltevexClassMigration, keeping its answer only
 * when serial version UIDs agree.
 */
package com.daltevex.data.source;

import com.daltevex.util.serial.ClassMigration;
import com.daltevex.util.serial.DaltevexClassMigration;
import com.daltevex.util.serial.DaltevexObjectInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import javax.swing.ImageIcon;

public class InfoScopeObjectInputStream extends ObjectInputStream {
    public InfoScopeObjectInputStream(final InputStream input) throws IOException {
        super(input);
        setObjectInputFilter(DaltevexObjectInputStream.FILTER);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        final ObjectStreamClass osc = super.readClassDescriptor();

        // All three UID branches return the local ImageIcon descriptor, so any stored ImageIcon
        // version is read as the current one.
        if ("javax.swing.ImageIcon".equals(osc.getName())) {
            if (osc.getSerialVersionUID() == 532615968316031794L) {
                return ObjectStreamClass.lookup(ImageIcon.class);
            } else if (osc.getSerialVersionUID() == -962022720109015502L) {
                return ObjectStreamClass.lookup(ImageIcon.class);
            } else {
                return ObjectStreamClass.lookup(ImageIcon.class);
            }
        } else if ("com.daltevex.application.info.data.v2.SimpleInfoModel".equals(osc.getName())) {
            return ObjectStreamClass.lookup(SimpleInfoModel.class);
        } else {
            final ObjectStreamClass oscm = migration.resolve(osc);
            // A migrated descriptor with a different UID is dropped, and the stream's own
            // descriptor is kept.
            if (oscm != null && oscm.getSerialVersionUID() == osc.getSerialVersionUID()) {
                return oscm;
            } else {
                return osc;
            }
        }
    }

    private final static ClassMigration migration = new DaltevexClassMigration();
}
