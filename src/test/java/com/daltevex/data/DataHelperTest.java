/*
 * Exercises DataHelper's loading and saving of tables. Text is loaded from files, URLs, streams
 * and readers, with and without a row of type names, in several encodings; CSV with quoted fields;
 * and a binary layout built by hand, plain and gzipped. Saved CSV, tab text and custom-delimited
 * text are read back and compared cell by cell through assertModel. Truncated input and failed
 * writes must raise exceptions.
 */
package com.daltevex.data;

import com.daltevex.data.reader.PerfectDataReader;
import com.daltevex.data.writer.TabDataWriter;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.lang.text.StrTokenizer;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes the bytes to a fresh file in the temporary folder, which the rule deletes after each
     * test.
     */
    private File write(final byte[] bytes) throws Exception {
        final File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Stores text as UTF-8 bytes, so tests of other encodings must pass bytes to the other
     * overload.
     */
    private File write(final String text) throws Exception {
        return write(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Compares names, classes and every cell column by column; a null expected value must also
     * read as unavailable, and any other value as available. Only as many columns as there are
     * names are checked.
     */
    private static void assertModel(final Object[] names, final Class[] classes, final Object[][] values, final DataModel model) {
        Assert.assertEquals(values.length, model.getRowCount());
        for (int j = 0; j < names.length; j++) {
            Assert.assertEquals(names[j], model.getColumnName(j));
            Assert.assertEquals(classes[j], model.getColumnClass(j));
            for (int i = 0; i < values.length; i++) {
                Assert.assertEquals(values[i][j], model.getValueAt(i, j));
                Assert.assertEquals(values[i][j] != null, model.isAvailable(i, j));
            }
        }
    }

    @Test
    public void loadTxtBuildsValuesByTypeRow() throws Exception {
        // The type row sets each column's class, with the date pattern in brackets; the empty
        // field in row b is a missing Double.
        final String text = "name\tvalue\tday\nString\tDouble\tDate[yyyy-MM-dd]\na\t1.5\t2020-01-02\nb\t\t2020-01-03\n";
        final Object[][] values = {{"a", 1.5, new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-02")},
                {"b", null, new SimpleDateFormat("yyyy-MM-dd").parse("2020-01-03")}};
        final Object[] names = {"name", "value", "day"};
        final Class[] classes = {String.class, Double.class, java.util.Date.class};
        assertModel(names, classes, values, DataHelper.loadTxt(write(text)));
        // The URL overload must give the same model as the file one.
        assertModel(names, classes, values, DataHelper.loadTxt(write(text).toURI().toURL()));
    }

    @Test
    public void loadTxtWithoutTypeRowDetectsNumbersFromFilesAndStreamsOnly() throws Exception {
        final String text = "n\tx\ts\n1\t1.5\ta\n2\t\t3\n";
        // From bytes, columns without a type row get detected classes: n holds only integers, x
        // holds 1.5 and a blank, and s mixes a with 3, so it stays String.
        assertModel(new Object[]{"n", "x", "s"}, new Class[]{Integer.class, Double.class, String.class},
                new Object[][]{{1, 1.5, "a"}, {2, null, "3"}}, DataHelper.loadTxt(new ByteArrayInputStream(text.getBytes())));
        // From a Reader the same text gives String columns throughout, with the empty field still
        // missing.
        assertModel(new Object[]{"n", "x", "s"}, new Class[]{String.class, String.class, String.class},
                new Object[][]{{"1", "1.5", "a"}, {"2", null, "3"}}, DataHelper.loadTxt(new StringReader(text)));
    }

    @Test
    public void loadTxtDetectsEncoding() throws Exception {
        final byte[] utf8 = "n\u00e9\nv\u00e9\n".getBytes(StandardCharsets.UTF_8);
        final byte[] bom = new byte[utf8.length + 3];
        bom[0] = (byte) 0xEF;
        bom[1] = (byte) 0xBB;
        bom[2] = (byte) 0xBF;
        System.arraycopy(utf8, 0, bom, 3, utf8.length);
        // Covers a UTF-8 byte-order mark, UTF-8 without one, and ISO-8859-1 with and without the
        // charset named. In ISO-8859-1, é is the single byte 0xE9, which is not valid UTF-8 here,
        // so the last case decodes correctly only under a charset that also maps 0xE9 to é.
        final DataModel[] models = {DataHelper.loadTxt(new ByteArrayInputStream(bom)), DataHelper.loadTxt(write(utf8)),
                DataHelper.loadTxt(write("n\u00e9\nv\u00e9\n".getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.ISO_8859_1),
                DataHelper.loadTxt(write("n\u00e9\nv\u00e9\n".getBytes(StandardCharsets.ISO_8859_1)))};
        for (DataModel model : models) {
            Assert.assertEquals("n\u00e9", model.getColumnName(0));
            Assert.assertEquals("v\u00e9", model.getValueAt(0, 0));
        }
    }

    @Test
    public void loadCsvReadsQuotedFields() throws Exception {
        // The quoted field holds a comma, doubled quotes and a line break, giving x, "y", newline,
        // z; the unquoted field " 2 " must come back trimmed as the string 2.
        final DataModel model = DataHelper.loadCsv(write("a,b\n\"x, \"\"y\"\"\nz\", 2 \n"));
        assertModel(new Object[]{"a", "b"}, new Class[]{String.class, String.class}, new Object[][]{{"x, \"y\"\nz", "2"}}, model);
    }

    private static void writeBinary(final OutputStream stream) throws Exception {
        final DataOutputStream out = new DataOutputStream(stream);
        // Layout: column count, then each column's name and type, then the row count, then each
        // cell as a presence flag followed by its value only when present.
        out.writeInt(2);
        out.writeUTF("name");
        out.writeUTF("String");
        out.writeUTF("value");
        out.writeUTF("Double");
        out.writeInt(2);
        out.writeBoolean(true);
        out.writeUTF("a");
        out.writeBoolean(true);
        out.writeDouble(1.5);
        // Row two's name is missing, so only the false flag is written and no string follows.
        out.writeBoolean(false);
        out.writeBoolean(true);
        out.writeDouble(2);
        // Closing the data stream also closes the wrapped stream, which for GZIP writes the
        // trailer the loader needs.
        out.close();
    }

    @Test
    public void loadBinaryAndCompressedBinary() throws Exception {
        final File plain = folder.newFile();
        final File compressed = folder.newFile();
        writeBinary(new FileOutputStream(plain));
        writeBinary(new GZIPOutputStream(new FileOutputStream(compressed)));
        // Both files hold the same table, so both loaders must give a String column and a Double
        // column with the missing name as null.
        for (DataModel model : new DataModel[]{DataHelper.loadBinary(plain), DataHelper.loadCompressedBinary(compressed)}) {
            assertModel(new Object[]{"name", "value"}, new Class[]{String.class, Double.class},
                    new Object[][]{{"a", 1.5}, {null, 2.0}}, model);
        }
    }

    @Test
    public void savedTextReadsBack() throws Exception {
        final Object[] names = {"s", "d", "i"};
        final Class[] classes = {String.class, Double.class, Integer.class};
        // The first value holds a comma, a quote, a line break and a trailing space, all of which
        // the CSV round trip must keep.
        final Object[][] values = {{"x, \"y\"\nz ", 1.5, 3}, {null, 2.0, null}};
        final DataModel model = new AbstractDataModel() {
            public int getRowCount() { return values.length; }
            public int getColumnCount() { return names.length; }
            public Object getColumnName(int column) { return names[column]; }
            public Class getColumnClass(int column) { return classes[column]; }
            public Object getValueAt(int row, int column) { return values[row][column]; }
        };
        final File csv = folder.newFile();
        DataHelper.saveCsv(model, csv);
        assertModel(names, classes, values, DataHelper.loadCsv(csv));

        // The anonymous model reads from this array, so the change shows in the tab-text save that
        // follows.
        values[0][0] = "x";
        final File txt = folder.newFile();
        DataHelper.saveTxt(model, txt);
        assertModel(names, classes, values, DataHelper.loadTxt(txt));

        final File custom = folder.newFile();
        // Writes with semicolons, no name row, no type row and a dash for each missing value, as
        // the read-back below shows.
        DataHelper.saveCustom(model, custom, ";", false, false, "-");
        // Reading with no header rows and String as the only type gives null names and every cell
        // as text, the dashes included.
        final DataModel read = DataHelper.load(new PerfectDataReader(new FileReader(custom), new StrTokenizer("", ';'), false, false, "String"));
        assertModel(new Object[3], new Class[]{String.class, String.class, String.class},
                new Object[][]{{"x", "1.5", "3"}, {"-", "2.0", "-"}}, read);
    }

    @Test
    public void truncatedBinaryFailsTheLoad() throws Exception {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        writeBinary(bytes);
        try {
            // Dropping the last 8 bytes removes the final double, so the load must end in
            // IllegalArgumentException.
            DataHelper.loadBinary(new ByteArrayInputStream(Arrays.copyOf(bytes.toByteArray(), bytes.size() - 8)));
            Assert.fail("truncated data loaded");
        } catch (IllegalArgumentException expected) {
            // the last value is missing
        }
    }

    @Test
    public void writeFailureReachesTheCaller() throws Exception {
        final DataModel model = DataHelper.loadTxt(new StringReader("s\nx\n"));
        // A closed BufferedWriter throws IOException on use; the writer must pass it on as a
        // RuntimeException.
        final BufferedWriter closed = new BufferedWriter(new StringWriter());
        closed.close();
        try {
            new TabDataWriter(closed).write(model);
            Assert.fail("written to a closed stream");
        } catch (RuntimeException expected) {
            // reported
        }
        // On systems with /dev/full every write fails for lack of space, so saving there must fail
        // too; elsewhere this check is skipped.
        final File full = new File("/dev/full");
        if (full.canWrite()) {
            try {
                DataHelper.saveTxt(model, full);
                Assert.fail("saved to a full device");
            } catch (RuntimeException expected) {
                // reported
            }
        }
    }

}
