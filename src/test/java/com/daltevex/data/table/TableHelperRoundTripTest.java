/*
 * Checks that TableHelper writes a table and reads it back unchanged: through serialized files
 * read by file, by URL and by the two-argument reader, and through tab-delimited text with a type
 * row. Reading must refuse objects of other classes and must map class names from other packages
 * onto the current ones, with every case compared against one table holding a column of each
 * typemap type.
 */
package com.daltevex.data.table;

import com.daltevex.data.reader.PerfectDataReader;
import com.daltevex.data.reader.TokenizerFactory;
import com.daltevex.data.typemap.DefaultTypemapModel;
import com.daltevex.data.typemap.TypemapModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.zip.GZIPOutputStream;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TableHelperRoundTripTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A table with a column of each type whose text reads back, values built from their text. */
    private static SimpleTableModel table() throws Exception {
        final TypemapModel typemap = new DefaultTypemapModel();
        final String[] types = {"String", "Double", "Integer", "Boolean", "Color", "HtmlString", "Hierarchy", "Vector", "DoubleSeries",
                "HighLowDouble", "StringDouble", "ScaledDouble[2,1]", "DataFile", "DataURL", "URL", "Geometry"};
        final String[][] texts = {
                {"a b", "2.5", "7", "true", "#FF8000", "<b>x</b>", "Europe,Zurich", "a,b", "1,2.5", "2,3,1", "1,234.5 kg", "3", "a.txt",
                        "file:/a.txt", "file:/b.txt", "POINT (1 2)"},
                {"", "-1.0E-5", "", "false", "#000000", "y", "Asia", "c", "4", "0,1,-1", "n.a.", "-0.5", "b/c.txt", "file:/c.txt",
                        "file:/d.txt", "LINESTRING (0 0, 1 1)"}};
        // Each column's class and each value come from the same typemap, so the expected table
        // matches what a reader builds from the same type names; empty text becomes null so that
        // empty cells are covered.
        final Class[] classes = new Class[types.length];
        final Object[][] values = new Object[texts.length][types.length];
        for (int j = 0; j < types.length; j++) {
            classes[j] = typemap.getClass(types[j]);
            for (int i = 0; i < texts.length; i++) {
                values[i][j] = typemap.getBuilder(types[j]).create(texts[i][j].isEmpty() ? null : texts[i][j]);
            }
        }
        return new SimpleTableModel(types, classes, values);
    }

    /**
     * Compares names, classes and every value, labelling a failure with the column name and row
     * index.
     */
    private static void assertSameTable(final TableModel expected, final TableModel actual) {
        Assert.assertEquals(expected.getColumnCount(), actual.getColumnCount());
        Assert.assertEquals(expected.getRowCount(), actual.getRowCount());
        for (int j = 0; j < expected.getColumnCount(); j++) {
            Assert.assertEquals(expected.getColumnName(j), actual.getColumnName(j));
            Assert.assertEquals(expected.getColumnName(j), expected.getColumnClass(j), actual.getColumnClass(j));
            for (int i = 0; i < expected.getRowCount(); i++) {
                Assert.assertEquals(expected.getColumnName(j) + " " + i, expected.getValueAt(i, j), actual.getValueAt(i, j));
            }
        }
    }

    @Test
    public void writeReadsBackThroughEachReader() throws Exception {
        final SimpleTableModel table = table();
        final File file = folder.newFile("table.ser");
        TableHelper.write(table, file);
        assertSameTable(table, TableHelper.read(file));
        assertSameTable(table, TableHelper.read(file.toURI().toURL()));
        assertSameTable(table, TableHelper.read(file, null));

        // A plain DefaultTableModel can be written too, and it reads back as a SimpleTableModel.
        TableHelper.write(new DefaultTableModel(new Object[][] {{"x"}}, new Object[] {"A"}), file);
        Assert.assertEquals("x", ((SimpleTableModel) TableHelper.read(file)).getValueAt(0, 0));
    }

    /** A serialized object of a class that no table holds is refused. */
    @Test
    public void readRefusesOtherClasses() throws Exception {
        final File file = folder.newFile("other.ser");
        // The file is a gzip-compressed object stream, the same framing the table files use, so
        // only the class of the object differs from a real table file.
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file)))) {
            out.writeObject(new SimpleDateFormat("yyyy"));
        }
        // The file and URL readers answer a refused class with null, while the two-argument reader
        // throws InvalidClassException.
        Assert.assertNull(TableHelper.read(file));
        Assert.assertNull(TableHelper.read(file.toURI().toURL()));
        try {
            TableHelper.read(file, null);
            Assert.fail();
        } catch (InvalidClassException expected) {
        }
    }

    /**
     * Serialization stores a class name as modified UTF-8 with a two-byte big-endian length in
     * front, so the name is replaced together with its length; "com.daltevex.data.HtmlString" has
     * 28 characters and is preceded by the chars 0 and 28.
     */
    private static String named(final String className) {
        return "" + (char) (className.length() >> 8) + (char) (className.length() & 0xff) + className;
    }

    @Test
    public void readMigratesClassesOfEarlierReleases() throws Exception {
        final SimpleTableModel table = table();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final ObjectOutputStream objects = new ObjectOutputStream(bytes);
        objects.writeObject(table);
        objects.close();
        // ISO-8859-1 maps each byte to one char and back, so the stream survives the string
        // replacement byte for byte, now naming SimpleTableModel and HtmlString by other packages,
        // which the reader must map back.
        final String stream = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1)
                .replace(named(SimpleTableModel.class.getName()), named("com.daltevex.application.treemap.data.SimpleTableModel"))
                .replace(named("com.daltevex.data.type.HtmlString"), named("com.daltevex.data.HtmlString"));
        final File file = folder.newFile("earlier.ser");
        try (OutputStream out = new GZIPOutputStream(new FileOutputStream(file))) {
            out.write(stream.getBytes(StandardCharsets.ISO_8859_1));
        }
        // Only the two-argument reader is tried here; it must rebuild the same table from the
        // renamed classes.
        assertSameTable(table, TableHelper.read(file, null));
    }

    @Test
    public void writeTabDelimitedReadsBackWithItsTypes() throws Exception {
        final SimpleTableModel table = table();
        final File file = folder.newFile("table.txt");
        TableHelper.writeTabDelimited(table, file);
        // The reader takes the first line as names; isHasClassHeader then confirms that a type row
        // followed, which is how the typed columns come back with their classes.
        final PerfectDataReader reader = new PerfectDataReader(new FileReader(file), TokenizerFactory.getTabDelimitedInstance(), true, false, "String");
        final SimpleTableModel readBack = new SimpleTableModel(reader);
        reader.close();
        Assert.assertTrue(reader.isHasClassHeader());
        assertSameTable(table, readBack);
    }

}
