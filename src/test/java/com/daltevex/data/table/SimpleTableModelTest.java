/*
 * Checks the ways SimpleTableModel gets its data: from tab-delimited text through
 * PerfectDataReader, with column classes either detected from the values or taken from a type row;
 * from a JDBC result set; from other models merged one after another; and back from Java
 * serialization.
 */
package com.daltevex.data.table;

import com.daltevex.data.reader.FileResourceLoader;
import com.daltevex.data.reader.PerfectDataReader;
import com.daltevex.data.reader.TokenizerFactory;
import com.daltevex.data.reader.URLResourceLoader;
import com.vividsolutions.jts.geom.Geometry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.text.SimpleDateFormat;

import org.junit.Assert;
import org.junit.Test;

public class SimpleTableModelTest {

    /**
     * With its third argument true, the first line becomes the header, so three lines give two
     * rows.
     */
    private static PerfectDataReader reader(final String text) {
        return new PerfectDataReader(new StringReader(text), TokenizerFactory.getTabDelimitedInstance(), true, false, "String");
    }

    @Test
    public void detectsColumnTypes() throws Exception {
        final String binary = TableHelper.printBase64CompressedBinary("test".getBytes());
        // Each column shows one detection rule: money and percent text become Double, ISO dates
        // Date, links URL, WKT text Geometry and the encoded binary byte[], while the text column
        // stays String because "a" is no number, even though "7" is.
        final SimpleTableModel model = new SimpleTableModel(reader(
                "int\tdouble\tmoney\tshare\tday\tlink\tshape\tdata\ttext\n"
                + "1\t1.5\t$1,234.50\t50%\t2020-01-02\thttp://example.com/a\tPOINT (1 2)\t" + binary + "\ta\n"
                + "2\t\t$12\t100%\t2020-01-03\thttp://example.com/b\tLINESTRING (0 0, 1 1)\t" + binary + "\t7\n"));
        Assert.assertEquals(2, model.getRowCount());
        Assert.assertEquals(Integer.class, model.getColumnClass(0));
        Assert.assertEquals(2, model.getValueAt(1, 0));
        Assert.assertEquals(Double.class, model.getColumnClass(1));
        Assert.assertNull(model.getValueAt(1, 1));
        Assert.assertEquals(Double.class, model.getColumnClass(2));
        // "$1,234.50" drops its sign and grouping comma to give 1234.5; "100%" reads as the
        // fraction 1.0.
        Assert.assertEquals(1234.5, ((Number) model.getValueAt(0, 2)).doubleValue(), 0);
        Assert.assertEquals(12.0, model.getValueAt(1, 2));
        Assert.assertEquals(1.0, model.getValueAt(1, 3));
        Assert.assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-03"), model.getValueAt(1, 4));
        Assert.assertEquals(new URL("http://example.com/b"), model.getValueAt(1, 5));
        Assert.assertEquals(Geometry.class, model.getColumnClass(6));
        Assert.assertEquals("POINT (1 2)", model.getValueAt(0, 6).toString());
        Assert.assertEquals(String.class, model.getColumnClass(8));
        Assert.assertEquals(byte[].class, model.getColumnClass(7));
        Assert.assertArrayEquals("test".getBytes(), (byte[]) model.getValueAt(0, 7));
    }

    @Test
    public void readsAResultSetWithoutDriverWhereAColumnOfAnUnmappedTypeIsEmpty() throws Exception {
        // The in-memory H2 database lives as long as this connection, which try-with-resources
        // closes.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:unmapped")) {
            final Statement statement = connection.createStatement();
            statement.execute("CREATE TABLE T(N INT, A TIME)");
            statement.execute("INSERT INTO T VALUES (1, NULL)");
            // The first argument is left null; the A column, of SQL type TIME and holding only
            // NULL, reads back as null next to the Integer 1.
            final SimpleTableModel model = new SimpleTableModel(null, statement.executeQuery("SELECT N, A FROM T"));
            Assert.assertEquals(1, model.getRowCount());
            Assert.assertEquals(1, model.getValueAt(0, 0));
            Assert.assertNull(model.getValueAt(0, 1));
        }
    }

    @Test
    public void serializesColumnsWithoutAName() throws Exception {
        // With the third argument false, "a\t1" is a data row, so both columns go without a name
        // and must survive a write and read through object streams.
        final SimpleTableModel model = new SimpleTableModel(new PerfectDataReader(new StringReader("a\t1\n"),
                TokenizerFactory.getTabDelimitedInstance(), false, false, "String"), false);
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(model);
        out.close();
        final SimpleTableModel read = (SimpleTableModel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        Assert.assertEquals(2, read.getColumnCount());
        Assert.assertEquals("1", read.getValueAt(0, 1));
    }

    @Test
    public void mergesTablesRowAfterRow() {
        final SimpleTableModel first = new SimpleTableModel(reader("a\tb\n1\tx\n2\ty\n"));
        // Rows of the second table follow those of the first, so its last row, "w", ends up at
        // index 3.
        final SimpleTableModel merged = new SimpleTableModel(false, first, new SimpleTableModel(reader("a\tb\n3\tz\n4\tw\n")));
        Assert.assertEquals(4, merged.getRowCount());
        Assert.assertEquals("w", merged.getValueAt(3, 1));
    }

    @Test
    public void typeRowSkipsDetectionAndResolvesLocations() throws Exception {
        final File directory = new File("data").getAbsoluteFile();
        // The second line names a type per column, so no detection runs and "7" stays a String;
        // File and URL cells are resolved against the loader's directory.
        final PerfectDataReader reader = reader("f\tu\tn\nFile\tURL\tString\na.txt\tb.html\t7\n");
        reader.setFileLoader(new FileResourceLoader(directory));
        final SimpleTableModel model = new SimpleTableModel(reader);
        Assert.assertEquals(new File(directory, "a.txt"), model.getValueAt(0, 0));
        Assert.assertEquals(new File(directory, "b.html").toURI().toURL(), model.getValueAt(0, 1));
        Assert.assertEquals("7", model.getValueAt(0, 2));
        // A URLResourceLoader resolves a name against the folder of its base URL, replacing t.txt
        // with b.html.
        Assert.assertEquals(new URL("http://example.com/d/b.html"),
                new URLResourceLoader(new URL("http://example.com/d/t.txt")).getURL("b.html"));
    }

}
