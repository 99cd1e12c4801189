package com.daltevex.data.source;

import com.daltevex.data.table.Database;
import com.daltevex.data.table.InMemoryDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.table.TableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Code analysis of a jar loaded the way the command loads it.
 */
public class JarDataSourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A row per class: its package, its type, and how many of the jar's other classes it uses and is used by.
     */
    @Test
    public void jarClassesAreAnalysed() throws Exception {
        final File file = folder.newFile("classes.jar");
        final JarOutputStream jar = new JarOutputStream(new FileOutputStream(file));
        // classes without invokedynamic: Classycle 1.4.3 reads no constant pool entries newer than Java 6
        for (Class<?> type : new Class<?>[]{Database.class, InMemoryDatabase.Relation.class}) {
            // Binary name to resource path. The nested class keeps its $ and is stored as
            // InMemoryDatabase$Relation.class.
            final String name = type.getName().replace('.', '/') + ".class";
            jar.putNextEntry(new JarEntry(name));
            // The leading slash looks the name up from the class path root, not from the type's
            // own package.
            final InputStream in = type.getResourceAsStream("/" + name);
            jar.write(in.readAllBytes());
            in.close();
        }
        jar.close();
        final TableModel model = DataSourceFactory.getDataSource(file).load(null);
        // Only the nested class of InMemoryDatabase is in the jar, and it is counted under
        // InMemoryDatabase, giving two rows.
        assertEquals(2, model.getRowCount());
        for (int row = 0; row < 2; row++) {
            // Column 10 holds the package as its path segments.
            assertArrayEquals(new String[]{"com", "daltevex", "data", "table"}, (String[]) model.getValueAt(row, 10));
            if ("Database".equals(model.getValueAt(row, 0))) {
                // The single dependency between the two classes is counted once on each side, in
                // opposite columns.
                assertArrayEquals(new Object[]{"interface", 0, 1}, row(model, row));
            } else { // inner classes are merged into their outer class
                assertEquals("InMemoryDatabase", model.getValueAt(row, 0));
                assertArrayEquals(new Object[]{"class", 1, 0}, row(model, row));
            }
        }
    }

    @Test(expected = IOException.class)
    public void missingJarFails() throws Exception {
        // The jar is never created in the folder.
        DataSourceFactory.getDataSource(new File(folder.getRoot(), "missing.jar")).load(null);
    }

    /**
     * Type, used by, uses internal classes.
     */
    private static Object[] row(final TableModel model, final int row) {
        return new Object[]{model.getValueAt(row, 1), model.getValueAt(row, 4), model.getValueAt(row, 5)};
    }
}
