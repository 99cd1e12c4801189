/*
 * Compares the java.io DirectoryStructureTableModel with NIODirectoryStructureTableModel on the
 * same temporary tree, one nested file and one top-level file, by flattening both tables to sorted
 * strings.
 */
package com.daltevex.data.table;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.table.TableModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;

public class DirectoryStructureTableModelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each row becomes name, class and value of every column in turn, printed with deepToString so
     * array cells compare by content; sorting removes any dependence on the order in which the two
     * models list files.
     */
    private static List<String> rows(final TableModel table) {
        final List<String> rows = new ArrayList<String>();
        for (int i = 0; i < table.getRowCount(); i++) {
            final Object[] row = new Object[table.getColumnCount() * 3];
            for (int j = 0; j < table.getColumnCount(); j++) {
                row[3 * j] = table.getColumnName(j);
                row[3 * j + 1] = table.getColumnClass(j);
                row[3 * j + 2] = table.getValueAt(i, j);
            }
            rows.add(Arrays.deepToString(row));
        }
        Collections.sort(rows);
        return rows;
    }

    /** The java.io fallback gives the rows and columns of the NIO model. */
    @Test
    public void sameTableAsNIO() throws Exception {
        new File(folder.newFolder("a", "b"), "c.txt").createNewFile();
        new File(folder.getRoot(), "README").createNewFile();
        final TableModel table = new DirectoryStructureTableModel(folder.getRoot(), null);
        // The two files give rows, and the folders a and b do not.
        assertEquals(2, table.getRowCount());
        assertEquals(rows(new NIODirectoryStructureTableModel(folder.getRoot(), null)), rows(table));
    }
}
