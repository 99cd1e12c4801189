/*
 * Checks that NIODirectoryStructureTableModel lists the regular files below a folder, one row
 * each, with folder path, name, extension, size and parent directory at fixed column indexes.
 */
package com.daltevex.data.table;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NIODirectoryStructureTableModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsTheRegularFilesOfTheTree() throws Exception {
        final File file = new File(folder.newFolder("a"), "b.txt");
        Files.write(file.toPath(), new byte[5]);
        folder.newFile("c");
        final NIODirectoryStructureTableModel model = new NIODirectoryStructureTableModel(folder.getRoot(), null);
        Assert.assertEquals(2, model.getRowCount());
        // The walk order isn't fixed, so the row of b.txt is found by name and the other row
        // belongs to c.
        final int row = "b.txt".equals(model.getValueAt(0, 1)) ? 0 : 1;
        Assert.assertEquals("b.txt", model.getValueAt(row, 1));
        Assert.assertEquals("txt", model.getValueAt(row, 2));
        Assert.assertEquals(5L, model.getValueAt(row, 3));
        final String[] path = (String[]) model.getValueAt(row, 0);
        Assert.assertEquals("a", path[path.length - 1]);
        Assert.assertEquals(file.getParentFile().getAbsolutePath(), model.getValueAt(row, 10));
        // c has no dot, so its extension is null.
        Assert.assertNull(model.getValueAt(1 - row, 2));
    }

}
