/*
 * Checks that TreeMLTableModel turns a TreeML tree into one row per branch and leaf in document
 * order, with a Path column followed by one column per declared attribute, typed by its
 * declaration.
 */
package com.daltevex.data.table;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TreeMLTableModelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsOneRowPerBranchAndLeaf() throws Exception {
        final File file = folder.newFile("tree.xml");
        // The DOCTYPE names a DTD file that does not exist, so parsing must go on without loading
        // it.
        Files.write(file.toPath(), ("<?xml version=\"1.0\"?><!DOCTYPE tree SYSTEM \"missing.dtd\"><tree><declarations>"
                + "<attributeDecl name=\"name\" type=\"String\"/><attributeDecl name=\"size\" type=\"Int\"/>"
                + "<attributeDecl name=\"day\" type=\"date\"/></declarations><branch><attribute name=\"name\" value=\"root\"/>"
                + "<leaf><attribute name=\"name\" value=\"a\"/><attribute name=\"size\" value=\"3\"/>"
                + "<attribute name=\"day\" value=\"1/2/2000\"/></leaf><branch><attribute name=\"name\" value=\"sub\"/>"
                + "<leaf><attribute name=\"size\" value=\"5\"/></leaf></branch></branch></tree>").getBytes(StandardCharsets.UTF_8));
        final TreeMLTableModel model = new TreeMLTableModel(new FileInputStream(file));
        // The four rows are the root branch, leaf a, branch sub and the leaf inside sub.
        Assert.assertEquals(4, model.getRowCount());
        Assert.assertEquals(4, model.getColumnCount());
        Assert.assertEquals("Path name size day", model.getColumnName(0) + " " + model.getColumnName(1) + " "
                + model.getColumnName(2) + " " + model.getColumnName(3));
        // a leaf lies on the path of its branch
        Assert.assertArrayEquals(new String[]{"root"}, (String[]) model.getValueAt(1, 0));
        // The path holds the names of the enclosing branches, not the row's own name.
        Assert.assertArrayEquals(new String[]{"root", "sub"}, (String[]) model.getValueAt(3, 0));
        Assert.assertEquals("a", model.getValueAt(1, 1));
        Assert.assertEquals(Integer.class, model.getColumnClass(2));
        Assert.assertEquals(5, model.getValueAt(3, 2));
        // Branch sub has no size attribute, so its cell is null.
        Assert.assertNull(model.getValueAt(2, 2));
        Assert.assertEquals(Date.class, model.getColumnClass(3));
        // "1/2/2000" reads month first, giving 2 January 2000; the deprecated Date constructor
        // counts years from 1900 and months from 0.
        Assert.assertEquals(new Date(100, 0, 2), model.getValueAt(1, 3));
    }

    @Test
    public void readsALeafAsTheRootAndCategoryAttributes() throws Exception {
        final File file = folder.newFile("leaf.xml");
        Files.write(file.toPath(), ("<tree><declarations><attributeDecl name=\"name\" type=\"String\"/>"
                + "<attributeDecl name=\"kind\" type=\"Category\"/></declarations><leaf><attribute name=\"name\" value=\"a\"/>"
                + "<attribute name=\"kind\" value=\"fruit\"/></leaf></tree>").getBytes(StandardCharsets.UTF_8));
        final TreeMLTableModel model = new TreeMLTableModel(new FileInputStream(file));
        Assert.assertEquals(1, model.getRowCount());
        // A leaf directly under tree is the root itself, so its path is empty.
        Assert.assertArrayEquals(new String[0], (String[]) model.getValueAt(0, 0));
        // An attribute declared as Category gives a String column.
        Assert.assertEquals(String.class, model.getColumnClass(2));
        Assert.assertEquals("fruit", model.getValueAt(0, 2));
    }

}
