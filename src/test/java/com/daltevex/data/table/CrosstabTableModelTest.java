/*
 * Checks that CrosstabTableModel pivots (row key, column key, value) triples, picked by source
 * columns 0, 1 and 2, into one row per row key and one column per column key after a leading key
 * column.
 */
package com.daltevex.data.table;

import org.junit.Assert;
import org.junit.Test;

public class CrosstabTableModelTest {

    @Test
    public void turnsKeyPairsIntoSortedRowsAndColumns() {
        final SimpleTableModel source = new SimpleTableModel(new String[]{"Fund", "Stat", "Value"},
                new Class[]{String.class, String.class, Double.class},
                new Object[][]{{"B", "x", 1.0}, {"A", "y", 2.0}, {"A", "x", 3.0}});
        final CrosstabTableModel crosstab = new CrosstabTableModel(source, 0, 1, 2);
        Assert.assertEquals(2, crosstab.getRowCount());
        Assert.assertEquals("Fund x y", crosstab.getColumnName(0) + " " + crosstab.getColumnName(1) + " " + crosstab.getColumnName(2));
        Assert.assertEquals(Double.class, crosstab.getColumnClass(2));
        // Keys sort, so A comes before B and x before y; B has no y pair, and that cell stays
        // null.
        Assert.assertArrayEquals(new Object[]{"A", 3.0, 2.0, "B", 1.0, null}, new Object[]{crosstab.getValueAt(0, 0),
                crosstab.getValueAt(0, 1), crosstab.getValueAt(0, 2), crosstab.getValueAt(1, 0), crosstab.getValueAt(1, 1), crosstab.getValueAt(1, 2)});
    }

    @Test
    public void emptyKeysMakeARowAndAColumnOfTheirOwn() {
        final SimpleTableModel source = new SimpleTableModel(new String[]{"Fund", "Stat", "Value"},
                new Class[]{String.class, String.class, Double.class},
                new Object[][]{{"A", "x", 1.0}, {null, "x", 2.0}, {"A", null, 3.0}});
        final CrosstabTableModel crosstab = new CrosstabTableModel(source, 0, 1, 2);
        Assert.assertEquals(2, crosstab.getRowCount());
        Assert.assertEquals(" x", crosstab.getColumnName(1) + " " + crosstab.getColumnName(2));
        // The null key sorts first both ways: row 0 is the null fund with 2.0 under x, and column
        // 1 is the null stat, named "", holding 3.0 for A.
        Assert.assertArrayEquals(new Object[]{null, null, 2.0, "A", 3.0, 1.0}, new Object[]{crosstab.getValueAt(0, 0),
                crosstab.getValueAt(0, 1), crosstab.getValueAt(0, 2), crosstab.getValueAt(1, 0), crosstab.getValueAt(1, 1), crosstab.getValueAt(1, 2)});
    }

}
