/*
 * Checks that Tm3TableModel reads a tab-separated layout: a name row, a type row, then data rows
 * whose fields after the declared columns form a hierarchy path. The load helper writes the text
 * to a temporary UTF-8 file and opens it as a stream.
 */
package com.daltevex.data.table;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Tm3TableModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Tm3TableModel load(final String text) throws Exception {
        final File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return new Tm3TableModel(new FileInputStream(file));
    }

    @Test
    public void readsStringsThenNumbersThenTheHierarchy() throws Exception {
        final Tm3TableModel model = load("Size\tFruit\tWhen\nINTEGER\tSTRING\tDATE\n"
                + "10\t\"Apple\"\t2,1,2000\tFood\tFruit\n2.5\tPear\t31,12,2001\tFood\n");
        Assert.assertEquals(2, model.getRowCount());
        Assert.assertEquals(5, model.getColumnCount());
        // Path and Name come first, then string columns, then numeric ones, so Size moves behind
        // Fruit.
        Assert.assertEquals("Path Name Fruit Size When", model.getColumnName(0) + " " + model.getColumnName(1) + " "
                + model.getColumnName(2) + " " + model.getColumnName(3) + " " + model.getColumnName(4));
        Assert.assertArrayEquals(new String[]{"Food", "Fruit"}, (String[]) model.getValueAt(0, 0));
        // Row 1's only hierarchy field is Food, which also appears as its Name.
        Assert.assertEquals("Food", model.getValueAt(1, 1));
        Assert.assertEquals("Apple", model.getValueAt(0, 2));
        Assert.assertEquals(Double.class, model.getColumnClass(3));
        // Size is declared INTEGER, yet its column is Double, so 2.5 keeps its fraction; the
        // quotes around Apple are removed.
        Assert.assertEquals(2.5, model.getValueAt(1, 3));
        // The date 31,12,2001 is read as day, month, year and stored as the number 20011231.0.
        Assert.assertEquals(20011231.0, model.getValueAt(1, 4));
    }

    @Test
    public void hasNoPathColumnsWithoutHierarchy() throws Exception {
        final Tm3TableModel model = load("Fruit\tSize\nSTRING\tFLOAT\nApple\t3\n");
        Assert.assertEquals(2, model.getColumnCount());
        Assert.assertEquals(3.0, model.getValueAt(0, 1));
    }

    @Test
    public void readsRowsBeyondAMillionCharacters() throws Exception {
        final StringBuilder text = new StringBuilder("Fruit\tSize\nSTRING\tINTEGER\n");
        // Lines of 28 to 36 characters, 40000 times over, pass a million characters in all.
        for (int i = 0; i < 40000; i++) {
            text.append("Fruit number ").append(i).append("\t").append(i).append("\tFood\tFruit\n");
        }
        final Tm3TableModel model = load(text.toString());
        Assert.assertEquals(40000, model.getRowCount());
        Assert.assertEquals("Fruit number 39999", model.getValueAt(39999, 2));
        Assert.assertEquals(39999.0, model.getValueAt(39999, 3));
    }

}
