/*
 * Loads a table from a file or URL by checking its first bytes and choosing one of four readers.
 * The readers handle a zip archive with a serialized table and an XML description, a
 * gzip-compressed serialized table, an XML description that names another data source to load,
 * and, as the fallback, tab-delimited text. Besides returning the table, load keeps the parsed XML
 * document and the data source it describes. getDocument and getOriginalDataSource then hand these
 * out, so they are only filled after load has run on a zip or XML input.
 */
package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;
import com.daltevex.data.DataModel;
import com.daltevex.data.reader.PerfectDataReader;
import com.daltevex.data.reader.TokenizerFactory;
import com.daltevex.data.table.DataModelTableModel;
import com.daltevex.data.table.SimpleTableModel;
import com.daltevex.data.table.TreeMapTableModel;
import com.daltevex.util.file.CharsetToolkit;
import com.daltevex.util.logging.Logging;
import com.daltevex.util.serial.DaltevexObjectInputStream;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.table.TableModel;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;

public class TreeMapDataSource extends FileURLDataSource {
    /**
     * Constant reported by getType.
     */
    public static final String type = "TreeMap";
    /**
     * Last table produced by load; also the return value of load.
     */
    private TableModel tableModel;
    /**
     * Set only by the zip and XML branches of load, so it is null until one of them has run.
     */
    private Document document;
    /**
     * Data source built from the XML root element; while null, getOriginalDataSource falls back to
     * the superclass.
     */
    private DataSource originalDataSource;

    public TreeMapDataSource(File file) {
        super(file);
    }

    public TreeMapDataSource(URL url) {
        super(url);
    }

    /**
     * Returns the type of this data source.
     *
     * @return the type of this data source
     */
    public String getType() {
        return type;
    }

    /**
     * May return null: when the serialized object is neither a DataModel nor a TableModel, when
     * its class cannot be found, or, on a fresh instance, when no branch assigns tableModel.
     */
    public TableModel load(Component parent) throws IOException, SQLException {
        BufferedInputStream nstream = openMonitoredStream(checkContentPane(parent));

        // Detect the file format from its leading magic bytes
        nstream.mark(4);
        byte[] zip = new byte[]{(byte) 0x50, (byte) 0x4b, (byte) 0x3, (byte) 0x4};
        byte[] gz = new byte[]{(byte) 31, (byte) -117, (byte) 8};
        byte[] xml = new byte[]{(byte) 60, (byte) 63, (byte) 120, (byte) 109};
        // Four bytes serve the zip and XML checks; the gzip signature is only three bytes long, so
        // it is compared against a three-byte copy of the same header.
        byte[] header = new byte[4];
        nstream.read(header);
        byte[] gzHeader = new byte[3];
        System.arraycopy(header, 0, gzHeader, 0, gzHeader.length);
        // Rewinds to the mark so that every reader below starts at the first byte of the stream.
        nstream.reset();
        if (Arrays.equals(zip, header)) {
            ZipInputStream stream = new ZipInputStream(nstream);
            Builder builder = InfoScopeDataSource.createParser();
            ZipEntry entry;
            Document doc = null;
            try {
                // Entries are read in archive order and the loop stops at treemap.xml, so a
                // datasource.ser entry that comes after it is never read.
                while ((entry = stream.getNextEntry()) != null) {
                    if ("datasource.ser".equals(entry.getName())) {
                        // Reads from the zip stream at the current entry; the shared filter is
                        // consulted for each class being deserialized.
                        ObjectInputStream ostream = new ObjectInputStream(stream);
                        ostream.setObjectInputFilter(DaltevexObjectInputStream.FILTER);

                        Object object = null;
                        try {
                            object = ostream.readObject();
                        } catch (ClassNotFoundException e) {
                            Logging.getInstance().process(parent, e);
                        }
                        // A DataModel is wrapped in an adapter, while a TableModel is used as it
                        // is.
                        if (object instanceof DataModel) {
                            tableModel = new DataModelTableModel((DataModel) object);
                        } else if (object instanceof TableModel) {
                            tableModel = (TableModel) object;
                        } else {
                            tableModel = null;
                        }
                    } else if ("treemap.xml".equals(entry.getName())) {
                        try {
                            doc = builder.build(stream);
                            break;
                        } catch (ParsingException e) {
                            throw new IOException(e);
                        }
                    } else {
                        // Entries with any other name are skipped.
                        stream.closeEntry();
                    }
                }
            } catch (IOException e) {
                nstream.close();
                throw e;
            }
            document = doc;
            try {
                if (doc != null) {
                    originalDataSource = DataSourceFactory.getDataSource(doc.getRootElement());
                }
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            }
        } else if (Arrays.equals(gz, gzHeader)) {
            // The whole gzip payload is a single serialized object.
            ObjectInputStream stream = new ObjectInputStream(new GZIPInputStream(nstream));
            stream.setObjectInputFilter(DaltevexObjectInputStream.FILTER);

            Object object = null;
            try {
                object = stream.readObject();
            } catch (ClassNotFoundException e) {
                Logging.getInstance().process(parent, e);
            }
            if (object instanceof DataModel) {
                tableModel = new DataModelTableModel((DataModel) object);
            } else if (object instanceof TableModel) {
                tableModel = (TableModel) object;
            } else {
                tableModel = null;
            }
        } else if (Arrays.equals(xml, header)) {
            Builder builder = InfoScopeDataSource.createParser();
            Document doc = null;
            try {
                doc = builder.build(nstream);
            } catch (ParsingException e) {
                throw new IOException(e);
            }
            assert (doc != null);
            Element root = doc.getRootElement();

            // The XML names another data source, and the table comes from loading it. Its I/O and
            // SQL failures are logged rather than thrown, so tableModel keeps its previous value.
            try {
                originalDataSource = DataSourceFactory.getDataSource(root);
                tableModel = originalDataSource.load(parent);
            } catch (IOException e) {
                Logging.getInstance().process(parent, e);
            } catch (SQLException e) {
                Logging.getInstance().process(parent, e);
            }

            this.document = doc;

        } else {
            PerfectDataReader reader = new PerfectDataReader(
                new CharsetToolkit(nstream).getReader(),
                TokenizerFactory.getTabDelimitedInstance(),
                true, false,
                "String");
            reader.setFileLoader(createLoader());
            tableModel = new SimpleTableModel(reader);

            nstream.close();

            // Wrapped only when an empty column is reported; otherwise the plain SimpleTableModel
            // is returned.
            if (TreeMapTableModel.containsEmptyColumn(tableModel)) {
                tableModel = new TreeMapTableModel(tableModel);
            }
        }

        // Closes the stream on the normal path of every branch.
        nstream.close();

        return tableModel;
    }

    public Document getDocument(ApplicationModel model) {
        return document;
    }

    public DataSource getOriginalDataSource() {
        // Prefers the source described by the loaded XML over the superclass default.
        if (originalDataSource != null) {
            return originalDataSource;
        }
        return super.getOriginalDataSource();
    }
}
