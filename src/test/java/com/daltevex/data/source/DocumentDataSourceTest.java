/*
 * Builds one two-column table, rows a and b with sizes 1 and 2, writes it in each form the
 * document formats accept, and checks that DataSourceFactory picks the right format from the
 * extension and that loading gives the same table. writeDocument and write put files into a
 * temporary folder, and assertTable holds the checks every test shares. Input that cannot be
 * loaded must surface as an IOException from load.
 */
package com.daltevex.data.source;

import com.daltevex.data.SimpleDataModel;
import com.daltevex.data.format.FileURLDataFormat;
import com.daltevex.data.table.SimpleTableModel;
import com.daltevex.data.table.TableHelper;
import com.daltevex.data.writer.TableModelDataModel;
import com.daltevex.database.SimpleDatabaseModel;

import java.io.Externalizable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamConstants;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.table.TableModel;

import nu.xom.Document;
import nu.xom.Element;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The document formats (TreeMap, InfoScope, CartoPlot, ProfilePlot/LL-Coords) loaded the way the command loads them.
 */
public class DocumentDataSourceTest {
    /**
     * The table as plain tab-separated text with a header row.
     */
    private static final String TEXT = "Name\tSize\na\t1\nb\t2\n";
    /**
     * The same rows as TEXT, with Size declared as Double, so that every form passes the same
     * assertTable.
     */
    private static final TableModel table = new SimpleTableModel(new String[]{"Name", "Size"},
            new Class[]{String.class, Double.class}, new Object[][]{{"a", 1.0}, {"b", 2.0}});

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each document format reads its four forms: ZIP (datasource.ser with the document XML), GZIP-serialized table,
     * XML pointing at another data source, plain text.
     */
    @Test
    public void documentsLoadInEachForm() throws Exception {
        final File text = write("table.txt", TEXT);
        final Element root = new Element("TreeMap");
        new TabDelimitedDataSource(text).save(root);
        // Forms 0 and 2 carry this XML, which names table.txt through a TabDelimitedDataSource.
        final String xml = new Document(root).toXML();
        // Each format paired with the ZIP entry name under which its form 0 stores the XML.
        final Object[][] documents = {{DataSourceFactory.getTreeMapDataFormat(), "treemap.xml"},
                {DataSourceFactory.getInfoScopeDataFormat(), "infoscope.xml"},
                {DataSourceFactory.getCartoPlotDataFormat(), "cartoplot.xml"},
                {DataSourceFactory.getLLCoordsDataFormat(), "ll-coords.xml"}};
        for (Object[] document : documents) {
            final FileURLDataFormat format = (FileURLDataFormat) document[0];
            for (int form = 0; form < 4; form++) {
                // The file name carries the type and the form number, so a failure message shows
                // which case failed.
                final File file = writeDocument(format.getType() + form + "." + format.getFileFilter().getDefaultExtension(),
                        form, (String) document[1], xml);
                final DataSource dataSource = DataSourceFactory.getDataSource(file);
                final String message = file.getName();
                assertEquals(message, format.getType(), ((FileURLDataSource) dataSource).getType());
                assertTable(message, dataSource.load(null));
                // Only forms that hold XML give a document, rooted at TreeMap because the XML was
                // saved from a TreeMap element; the GZIP and text forms give null.
                if (form == 0 || form == 2) {
                    assertEquals(message, "TreeMap", dataSource.getDocument(null).getRootElement().getLocalName());
                    // For a TreeMapDataSource the original source must be the tab-delimited one
                    // named in the XML; other formats skip this check.
                    assertTrue(message, !(dataSource instanceof TreeMapDataSource)
                            || dataSource.getOriginalDataSource() instanceof TabDelimitedDataSource);
                } else {
                    assertNull(message, dataSource.getDocument(null));
                }
            }
        }
    }

    /**
     * A malformed XML document, and a GZIP-serialized object of a class that no table holds, fail to load.
     */
    @Test
    public void malformedAndForeignDocumentsFail() throws Exception {
        for (FileURLDataFormat format : new FileURLDataFormat[]{DataSourceFactory.getTreeMapDataFormat(),
                DataSourceFactory.getInfoScopeDataFormat(), DataSourceFactory.getCartoPlotDataFormat(),
                DataSourceFactory.getLLCoordsDataFormat()}) {
            final String extension = "." + format.getFileFilter().getDefaultExtension();
            final File foreign = folder.newFile(format.getType() + extension);
            final ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(foreign)));
            // A SimpleDateFormat serializes without trouble but is no table, so load must refuse
            // it with an IOException.
            out.writeObject(new SimpleDateFormat("yyyy"));
            out.close();
            // The XML leaves its root element unclosed.
            for (File file : new File[]{write(format.getType() + "-malformed" + extension, "<?xml version=\"1.0\"?>\n<TreeMap>"), foreign}) {
                try {
                    // Any other exception type propagates and fails the test; only IOException
                    // counts as expected.
                    DataSourceFactory.getDataSource(file).load(null);
                    fail(file.getName());
                } catch (IOException expected) {
                }
            }
        }
    }

    /**
     * An InfoScope ZIP of an earlier release holds an InfoModel.ser entry: a SimpleInfoModel under its former class
     * name, whose database holds the table as its "raw" data model.
     */
    @Test
    public void infoScopeReadsLegacyInfoModel() throws Exception {
        final SimpleDatabaseModel database = new SimpleDatabaseModel();
        database.addDataModel("raw", new SimpleDataModel(new TableModelDataModel(table)));
        final File file = folder.newFile("legacy." + DataSourceFactory.getInfoScopeDataFormat().getFileFilter().getDefaultExtension());
        final ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.putNextEntry(new ZipEntry("InfoModel.ser"));
        // Writes the descriptor of the anonymous class under the older class name, with serial
        // version 1, flags marking it Externalizable with block data, and zero fields, so the
        // reader resolves it to that class.
        final ObjectOutputStream out = new ObjectOutputStream(zip) {
            @Override
            protected void writeClassDescriptor(final ObjectStreamClass descriptor) throws IOException {
                if (descriptor.forClass().isAnonymousClass()) {
                    writeUTF("com.daltevex.application.info.data.v2.SimpleInfoModel");
                    writeLong(1L);
                    writeByte(ObjectStreamConstants.SC_EXTERNALIZABLE | ObjectStreamConstants.SC_BLOCK_DATA);
                    writeShort(0);
                } else {
                    super.writeClassDescriptor(descriptor);
                }
            }
        };
        out.writeObject(new Externalizable() { // the layout that SimpleInfoModel.readExternal reads as version 20100
            public void writeExternal(final ObjectOutput output) throws IOException {
                // The version number comes first, and the values after it are read back in this
                // exact order.
                output.writeInt(20100);
                output.writeObject(database);
                output.writeObject(Locale.GERMAN);
                output.writeObject(null);
                output.writeObject("3.3.2");
                output.writeBoolean(true);
                output.writeBoolean(false);
            }

            public void readExternal(final ObjectInput input) {
            }
        });
        // Pushes the bytes buffered in the object stream into the ZIP entry before the archive is
        // closed.
        out.flush();
        zip.close();
        assertTable(file.getName(), DataSourceFactory.getDataSource(file).load(null));
    }

    /**
     * Writes the table as a document in the given form: 0 ZIP with the XML entry, 1 GZIP, 2 XML, 3 text.
     */
    private File writeDocument(final String name, final int form, final String entry, final String xml) throws IOException {
        // Forms 2 and 3 are plain text files; forms 0 and 1 need a new file first.
        if (form >= 2) {
            return write(name, form == 2 ? xml : TEXT);
        }
        final File file = folder.newFile(name);
        if (form == 1) {
            TableHelper.write(table, file);
            return file;
        }
        // Form 0: the entry datasource.ser holds the serialized data model, then the named entry
        // holds the XML.
        final ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.putNextEntry(new ZipEntry("datasource.ser"));
        final ObjectOutputStream out = new ObjectOutputStream(zip);
        out.writeObject(new SimpleDataModel(new TableModelDataModel(table)));
        // Flushing before the next entry keeps buffered object bytes out of the XML entry.
        out.flush();
        zip.putNextEntry(new ZipEntry(entry));
        zip.write(xml.getBytes(StandardCharsets.UTF_8));
        zip.close();
        return file;
    }

    private File write(final String name, final String content) throws IOException {
        final File file = folder.newFile(name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Checks the size, the name of the Size column and the second row only; any Number type passes
     * for Size.
     */
    private static void assertTable(final String message, final TableModel model) {
        assertEquals(message, 2, model.getRowCount());
        assertEquals(message, 2, model.getColumnCount());
        assertEquals(message, "Size", model.getColumnName(1));
        assertEquals(message, "b", model.getValueAt(1, 0));
        assertEquals(message, 2.0, ((Number) model.getValueAt(1, 1)).doubleValue(), 0.0);
    }
}
