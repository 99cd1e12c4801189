/*
 * Loads files through DataSourceFactory.getDataSource, which picks a data source from a file's
 * extension or from the type attribute of a saved DataSource element, and checks the TableModel
 * that results. The helpers write each input into a JUnit temporary folder, and load always passes
 * null to the source's load. The save test checks that saving, reopening the element and saving
 * again give identical XML and the same source class.
 */
package com.daltevex.data.source;

import com.daltevex.data.db.DatabaseDriverFactory;
import com.daltevex.data.format.FileURLDataFormat;
import com.daltevex.data.table.TreeMapTableModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import nu.xom.Attribute;
import nu.xom.Element;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Text files, directories and queries loaded the way the command loads them, the command itself, and the saved
 * descriptions of the data sources reopened.
 */
public class DataSourceFactoryTest {
    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards, so file names may repeat
     * from test to test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Unlike folder.newFile, this writes over an existing file instead of failing.
     */
    private File write(final String name, final String text) throws IOException {
        final File file = new File(folder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private TableModel load(final File file) throws Exception {
        return DataSourceFactory.getDataSource(file).load(null);
    }

    @Test
    public void tabDelimitedTextWithTreeMapLikeFile() throws Exception {
        final TableModel plain = load(write("plain.tsv", "Name\tSize\na\t1\nb\t2.5\n"));
        assertEquals(2, plain.getRowCount());
        assertEquals("b", plain.getValueAt(1, 0));
        // Size mixes 1 and 2.5, so the cell is compared as a double, whatever Number type the
        // reader chose.
        assertEquals(2.5, ((Number) plain.getValueAt(1, 1)).doubleValue(), 0);

        // data columns, an empty column, then the levels of the hierarchy
        final TableModel tree = load(write("tree.txt", "Size\tColor\t\tContinent\tCountry\tCity\n"
                + "3\t0.5\t\tEurope\tFrance\tParis\n2\t0.1\t\tEurope\tItaly\t\n"));
        assertTrue(tree instanceof TreeMapTableModel);
        // Four columns: column 0 holds the whole path as a String array, column 1 gives Italy for
        // the row whose City is empty, and the data columns start at 2 with Size.
        assertEquals(4, tree.getColumnCount());
        assertEquals("Size", tree.getColumnName(2));
        assertArrayEquals(new String[]{"Europe", "France", "Paris"}, (String[]) tree.getValueAt(0, 0));
        assertEquals("Italy", tree.getValueAt(1, 1));
        assertEquals(2.0, ((Number) tree.getValueAt(1, 2)).doubleValue(), 0);
    }

    @Test
    public void commaDelimitedText() throws Exception {
        // The first row has a quoted comma and doubled quotes, and the second leaves Remark empty;
        // neither may add or shift columns.
        final TableModel table = load(write("quoted.csv", "Name,Remark,Size\n\"Smith, J\",\"says \"\"hi\"\"\",1\nLee,,2\n"));
        assertEquals(2, table.getRowCount());
        assertEquals(3, table.getColumnCount());
        assertEquals("Smith, J", table.getValueAt(0, 0));
        assertEquals("says \"hi\"", table.getValueAt(0, 1));
    }

    /** A TreeMap document whose XML points at a directory, another at an H2 query. */
    @Test
    public void directoryAndQueryFromDocuments() throws Exception {
        final File directory = folder.newFolder("photos");
        new File(directory, "a.jpg").createNewFile();
        new File(folder.newFolder("photos", "2020"), "b.png").createNewFile();
        // The text is placed inside the quotes of the type attribute, so it closes type and then
        // opens path and absolutePath.
        final TableModel files = load(document("photos.treemap", "Directory\" path=\"" + directory
                + "\" absolutePath=\"" + directory.getAbsolutePath()));
        // Two rows, a.jpg and b.png, so files in the 2020 subfolder count too.
        assertEquals(2, files.getRowCount());
        assertEquals("Path", files.getColumnName(0));
        // A description giving path without absolutePath reaches the same directory.
        assertEquals(2, load(document("relative.treemap", "Directory\" path=\"" + directory)).getRowCount());

        // DB_CLOSE_DELAY=-1 keeps the in-memory database after its last connection closes, so the
        // rows outlive any connection the data source opens and closes.
        final String url = "jdbc:h2:mem:factory;DB_CLOSE_DELAY=-1";
        final Connection connection = DriverManager.getConnection(url, "sa", "");
        connection.createStatement().execute("CREATE TABLE FUND (NAME VARCHAR(20), ASSETS INT)");
        connection.createStatement().execute("INSERT INTO FUND VALUES ('a', 1), ('b', 2), ('c', 3)");
        final TableModel rows = load(document("funds.treemap", "JDBC\" driver=\"H2\" url=\"" + url
                + "\" username=\"sa\" password=\"\" query=\"SELECT NAME FROM FUND WHERE ASSETS &gt; 1 ORDER BY NAME"));
        assertEquals(2, rows.getRowCount());
        assertEquals("c", rows.getValueAt(1, 0));
        connection.close();
    }

    private File document(final String name, final String typeAndAttributes) throws IOException {
        return write(name, "<?xml version=\"1.0\"?>\n<TreeMap><DataSource type=\"" + typeAndAttributes + "\"/></TreeMap>");
    }

    /**
     * Each format's extension reaches that format, whose type its data source saves; every saved description
     * reopens as a source that saves the same description.
     */
    @Test
    public void savedDataSourcesReopen() throws Exception {
        final List<DataSource> sources = new ArrayList<DataSource>();
        // Each registered format is reached through a file named with its default extension; the
        // file need not exist, since only save is called on its source.
        for (FileURLDataFormat format : DataSourceFactory.getDataFormats()) {
            final DataSource source = DataSourceFactory.getDataSource(new File(folder.getRoot(), "a."
                    + format.getFileFilter().getDefaultExtension()));
            final Element root = new Element("TreeMap");
            source.save(root);
            assertEquals(format.getType(), root.getFirstChildElement("DataSource").getAttributeValue("type"));
            sources.add(source);
        }
        final File zip = new File(folder.getRoot(), "funds.zip");
        // Sources built directly; none of them is loaded, so no file contents or network service
        // are needed.
        sources.add(new LipperDataSource(zip));
        sources.add(new ExcelDataSource(new File(folder.getRoot(), "a.xls"), "Funds"));
        sources.add(new ODFSpreadsheetDataSource(new File(folder.getRoot(), "a.ods"), "Funds"));
        sources.add(new TabDelimitedDataSource(new URL("http://example.com/a.txt")));
        sources.add(new DirectoryDataSource(folder.getRoot()));
        sources.add(new JDBCDataSource(DatabaseDriverFactory.find("H2"), "jdbc:h2:mem:a", "sa", "", "SELECT 1"));
        sources.add(new GoogleSpreadsheetDataSource("user", "secret", "Funds"));
        sources.add(new YahooFinanceDataSource(new String[]{"AAPL", "IBM"}));
        sources.add(new YahooIndustryBrowserDataSource());
        for (DataSource source : sources) {
            final Element saved = new Element("TreeMap");
            source.save(saved);
            final DataSource reopened = DataSourceFactory.getDataSource(saved);
            final Element resaved = new Element("TreeMap");
            reopened.save(resaved);
            // Identical XML after the second save means every attribute written is read back.
            assertEquals(saved.toXML(), resaved.toXML());
            assertSame(source.getClass(), reopened.getClass());
        }
        // a description written by hand may give the path alone
        for (String type : new String[]{"Excel", "ODFSpreadsheet", "TabDelimited"}) {
            final Element saved = new Element("TreeMap");
            final Element element = new Element("DataSource");
            element.addAttribute(new Attribute("type", type));
            element.addAttribute(new Attribute("path", "a.txt"));
            // The sheet attribute is added for every type, TabDelimited included; only type and
            // path are checked afterwards.
            element.addAttribute(new Attribute("sheet", "Funds"));
            saved.appendChild(element);
            final Element resaved = new Element("TreeMap");
            DataSourceFactory.getDataSource(saved).save(resaved);
            assertEquals(type, resaved.getFirstChildElement("DataSource").getAttributeValue("type"));
            assertEquals("a.txt", resaved.getFirstChildElement("DataSource").getAttributeValue("path"));
        }
    }

    @Test
    public void command() throws Exception {
        final File in = write("in.csv", "Name,Size\na,1\nb,2\n");
        // System.err is swapped for a buffer and restored in finally, so a failure in main cannot
        // leave the stream redirected.
        final PrintStream err = System.err;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setErr(new PrintStream(bytes, true));
        try {
            // main takes an input path and an output path; the .ser output goes into the temporary
            // folder.
            DataSourceFactory.main(new String[]{in.getPath(), new File(folder.getRoot(), "out.ser").getPath()});
        } finally {
            System.setErr(err);
        }
        // Both reports must give 2 rows by 2 columns from in.csv; the captured text serves as the
        // failure message.
        assertTrue(bytes.toString(), bytes.toString().contains("Loaded 2 x 2"));
        assertTrue(bytes.toString(), bytes.toString().contains("Checked 2 x 2"));
    }
}
