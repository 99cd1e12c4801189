/*
 * Checks that a tab-separated TM3 file loads through DataSourceFactory into a table whose first
 * column holds a path array made from each row's trailing fields, followed by the declared
 * columns.
 */
package com.daltevex.data.source;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.table.TableModel;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HCILDataSourceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadsTm3() throws Exception {
        final File file = folder.newFile("fruit.tm3");
        // Line one names the columns and line two types them. Fields past the declared ones form
        // the row's path, so Apple's path is Food, Fruit and Pear's is just Food.
        Files.write(file.toPath(), "Fruit\tSize\nSTRING\tINTEGER\nApple\t10\tFood\tFruit\nPear\t3\tFood\n"
                .getBytes(StandardCharsets.UTF_8));
        final TableModel model = DataSourceFactory.getDataSource(file).load(null);
        Assert.assertEquals(2, model.getRowCount());
        Assert.assertEquals(4, model.getColumnCount());
        Assert.assertArrayEquals(new String[]{"Food", "Fruit"}, (String[]) model.getValueAt(0, 0));
        Assert.assertEquals("Pear", model.getValueAt(1, 2));
        // The INTEGER size comes back as the Double 3.0, not as an Integer.
        Assert.assertEquals(3.0, model.getValueAt(1, 3));
    }
}
