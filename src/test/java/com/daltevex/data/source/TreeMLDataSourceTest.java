/*
 * Writes a small TreeML document, a root branch with one leaf, that declares a String name and an
 * Int size. It checks that loading it by the .treeml extension yields one row per node.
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

public class TreeMLDataSourceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadsTreeML() throws Exception {
        final File file = folder.newFile("tree.treeml");
        Files.write(file.toPath(), ("<tree><declarations><attributeDecl name=\"name\" type=\"String\"/>"
                + "<attributeDecl name=\"size\" type=\"Int\"/></declarations><branch><attribute name=\"name\" value=\"root\"/>"
                + "<leaf><attribute name=\"name\" value=\"a\"/><attribute name=\"size\" value=\"3\"/></leaf></branch></tree>")
                .getBytes(StandardCharsets.UTF_8));
        final TableModel model = DataSourceFactory.getDataSource(file).load(null);
        // Both the branch and the leaf become rows, and the columns are the path plus the two
        // declared attributes.
        Assert.assertEquals(2, model.getRowCount());
        Assert.assertEquals(3, model.getColumnCount());
        // The leaf's path holds its ancestors' names, here just root.
        Assert.assertArrayEquals(new String[]{"root"}, (String[]) model.getValueAt(1, 0));
        // The size value 3, declared Int, is read back as the Integer 3.
        Assert.assertEquals(3, model.getValueAt(1, 2));
    }
}
