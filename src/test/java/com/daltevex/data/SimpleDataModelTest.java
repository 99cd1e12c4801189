/*
 * Tests SimpleDataModel's parsing of tab text with a type row, its serialized round trip, its
 * handling of invalid cells and unknown types, and how it stores numbers whose class differs from
 * the column's when copied from another model.
 */
package com.daltevex.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.time.Instant;
import java.util.Date;

import org.junit.Assert;
import org.junit.Test;

public class SimpleDataModelTest {

    /**
     * Four typed columns; the date is in RFC 1123 form, and NaN, n.a. and empty fields must all
     * read as missing values.
     */
    private static final String TEXT = "name\tvalue\tcount\tday\nString\tDouble\tInteger\tjava.util.Date\n"
            + "a\t1.5\t2\tThu, 2 Jan 2020 10:00:00 GMT\nb\tNaN\t3\tn.a.\nc\t\t7\t\n";

    @Test
    public void readsNamesClassesAndMissingValues() {
        final SimpleDataModel model = new SimpleDataModel(new StringReader(TEXT));
        Assert.assertEquals(3, model.getRowCount());
        Assert.assertEquals("day", model.getColumnName(3));
        Assert.assertEquals(Integer.class, model.getColumnClass(2));
        Assert.assertEquals(1.5, model.getValueAt(0, 1));
        // The GMT time must parse to this exact instant, whatever the local time zone.
        Assert.assertEquals(Date.from(Instant.parse("2020-01-02T10:00:00Z")), model.getValueAt(0, 3));
        Assert.assertFalse(model.isAvailable(1, 1));
        Assert.assertFalse(model.isAvailable(1, 3));
        Assert.assertFalse(model.isAvailable(2, 1));
        // The Integer column holds 7 even though the other number cells in that row are missing.
        Assert.assertEquals(7, model.getValueAt(2, 2));
    }

    /**
     * Writing and reading back must keep names, classes and every value, the missing ones
     * included.
     */
    @Test
    public void externalizableRoundTrip() throws Exception {
        final SimpleDataModel model = new SimpleDataModel(new StringReader(TEXT));
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(model);
        out.close();
        final SimpleDataModel copy = (SimpleDataModel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        Assert.assertEquals(model.getRowCount(), copy.getRowCount());
        for (int j = 0; j < model.getColumnCount(); j++) {
            Assert.assertEquals(model.getColumnName(j), copy.getColumnName(j));
            Assert.assertEquals(model.getColumnClass(j), copy.getColumnClass(j));
            for (int i = 0; i < model.getRowCount(); i++) {
                Assert.assertEquals(model.getValueAt(i, j), copy.getValueAt(i, j));
            }
        }
    }

    @Test
    public void invalidCellIsMissingAndEveryRowIsRead() {
        // the second part of the text is not ready when the first is read
        final SimpleDataModel model = new SimpleDataModel(new InputStreamReader(new SequenceInputStream(
                new ByteArrayInputStream("s\td\ti\nString\tDouble\tInteger\na\tabc\t3\n".getBytes()),
                new ByteArrayInputStream("b\t1.5\t4\n".getBytes()))));
        // Both rows come back although the second arrives from another stream, and the invalid
        // number abc leaves only its own cell missing.
        Assert.assertEquals(2, model.getRowCount());
        Assert.assertFalse(model.isAvailable(0, 1));
        Assert.assertEquals(3, model.getValueAt(0, 2));
        Assert.assertEquals(1.5, model.getValueAt(1, 1));
    }

    @Test
    public void unknownOrNonValueTypeFailsTheLoad() {
        // An unknown class name and a known class that is not a value type must both fail the load
        // with IllegalArgumentException.
        for (String type : new String[]{"NoSuchType", "java.util.StringTokenizer"}) {
            try {
                new SimpleDataModel(new StringReader("w\n" + type + "\nx y\n"));
                Assert.fail(type + " accepted");
            } catch (IllegalArgumentException expected) {
                // rejected
            }
        }
    }

    @Test
    public void externalizableWritesOtherNumbersAsTheColumnClass() throws Exception {
        final Object[] row = {1.5, 2L, "x"};
        final Class[] classes = {Float.class, Integer.class, String.class};
        final DataModel model = new AbstractDataModel() {
            public int getRowCount() { return 1; }
            public int getColumnCount() { return row.length; }
            public Object getColumnName(int column) { return "c" + column; }
            public Class getColumnClass(int column) { return classes[column]; }
            public Object getValueAt(int rowIndex, int column) { return row[column]; }
        };
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final ObjectOutputStream out = new ObjectOutputStream(bytes);
        // The copy constructor takes the values from the model; the round trip must then give a
        // Float 1.5 and an Integer 2, so a Double and a Long are written as their column's class.
        out.writeObject(new SimpleDataModel(model));
        out.close();
        final SimpleDataModel copy = (SimpleDataModel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        Assert.assertEquals(1.5f, copy.getValueAt(0, 0));
        // Boxing makes the expected value an Integer, so a Long 2 here would fail.
        Assert.assertEquals(2, copy.getValueAt(0, 1));
        Assert.assertEquals("x", copy.getValueAt(0, 2));
    }

}
