/*
 * Checks TreeMapTableModel.containsEmptyColumn on one-row tables, where a separator column must
 * have a blank name, an empty value and a column after it.
 */
package com.daltevex.data.table;

import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TreeMapTableModelTest {

    /**
     * The arguments split in half: the first half are the column names and the second the single
     * row. With an odd count the last argument is dropped, so five strings give two columns.
     */
    private static DefaultTableModel table(final String... namesThenRow) {
        final int columns = namesThenRow.length / 2;
        final String[] names = new String[columns];
        final String[] row = new String[columns];
        System.arraycopy(namesThenRow, 0, names, 0, columns);
        System.arraycopy(namesThenRow, columns, row, 0, columns);
        return new DefaultTableModel(new Object[][]{row}, names);
    }

    /** A separator column has neither a name nor a value, and levels follow it. */
    @Test
    public void emptyColumnSeparatesTheLevels() {
        assertTrue(TreeMapTableModel.containsEmptyColumn(table("Size", "", "Level", "1", null, "Europe")));
        // A name of one space and an empty string as value still count as empty.
        assertTrue(TreeMapTableModel.containsEmptyColumn(table("Size", " ", "Level", "1", "", "Europe")));
        assertFalse(TreeMapTableModel.containsEmptyColumn(table("Size", "", "Level", "1", "x", "Europe")));
        assertFalse(TreeMapTableModel.containsEmptyColumn(table("Size", "Note", "Level", "1", null, "Europe")));
        // The empty column here is the last one, with nothing after it, so no separator is found.
        assertFalse(TreeMapTableModel.containsEmptyColumn(table("Size", "Level", "", "1", "Europe", null)));
    }
}
