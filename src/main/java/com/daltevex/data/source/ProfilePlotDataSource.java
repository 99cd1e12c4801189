/*
 * Loads a saved profile plot, sniffing the first bytes of the stream to choose among four formats.
 * These are a zip archive holding a serialized model and an XML description, a gzip-compressed
 * serialized object, a bare XML data-source description, and tab-delimited text as the fallback.
 * load fills tableModel and, for the zip and XML formats, document. getDocument returns whatever
 * document the most recent zip or XML load stored, and null before any such load.
 */
package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;
import com.daltevex.data.DataModel;
import com.daltevex.data.reader.PerfectDataReader;
import com.daltevex.data.reader.TokenizerFactory;
import com.daltevex.data.table.DataModelTableModel;
import com.daltevex.data.table.SimpleTableModel;
import com.daltevex.util.file.CharsetToolkit;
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

/**
 * DataSource for saved ProfilePlots.
 * 
 */
public class ProfilePlotDataSource extends FileURLDataSource {
    private TableModel tableModel;
    /**
     * Set only by zip and XML loads; the gzip and text branches leave the previous value in place.
     */
    private Document document;

    public ProfilePlotDataSource(File file) {
        super(file);
    }

    public ProfilePlotDataSource(URL url) {
        super(url);
    }

    public String getType() {
        return "ProfilePlot";
    }

    public TableModel load(Component contentPane) throws IOException, SQLException {
        BufferedInputStream bis = openMonitoredStream((checkContentPane(contentPane)));

        // The mark lets the bytes read for sniffing be pushed back, so each branch parses from the
        // start of the stream.
        bis.mark(4);
        // Expected leading bytes for each format, as the variable names say; the gzip check
        // compares only the first three bytes read.
        byte[] zipMark = {(byte) 0x50, (byte) 0x4B, (byte) 0x03, (byte) 0x04};
        byte[] gzipMark = {(byte) 0x1f, (byte) 0x8b, (byte) 0x08};
        byte[] xmlMark = {(byte) 0x3c, (byte) 0x3f, (byte) 0x78, (byte) 0x6d};
        byte[] fourBytes = new byte[4];
        bis.read(fourBytes);
        byte[] threeBytes = new byte[3];
        System.arraycopy(fourBytes, 0, threeBytes, 0, threeBytes.length);
        bis.reset();

        if (Arrays.equals(zipMark, fourBytes)) {
            Builder parser = InfoScopeDataSource.createParser();
            Document document = null;
            ZipInputStream zipInputStream = new ZipInputStream(bis);

            try {
                ZipEntry entry;
                while ((entry = zipInputStream.getNextEntry()) != null) {
                    // The object filter limits which classes the stream will deserialize. A
                    // DataModel is wrapped and a TableModel is used directly; any other object, or
                    // an unresolvable class, leaves tableModel null.
                    if ("datasource.ser".equals(entry.getName())) {
                        ObjectInputStream ois = new ObjectInputStream(zipInputStream);
                        ois.setObjectInputFilter(DaltevexObjectInputStream.FILTER);
                        Object object = null;
                        try {
                            object = ois.readObject();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (object instanceof DataModel) {
                            tableModel = new DataModelTableModel((DataModel) object);
                        } else if (object instanceof TableModel) {
                            tableModel = (TableModel) object;
                        } else {
                            tableModel = null;
                        }
                    } else if ("profileplot.xml".equals(entry.getName())
                            || "ll-coords.xml".equals(entry.getName())) {
                        try {
                            document = parser.build(zipInputStream);
                            break;
                        } catch (ParsingException e) {
                            throw new IOException(e);
                        }
                    } else {
                        // Entries with other names are skipped.
                        zipInputStream.closeEntry();
                    }
                }
            } catch (IOException e) {
                bis.close();
                throw e;
            }

            this.document = document;

        } else if (Arrays.equals(gzipMark, threeBytes)) {
            // Same decoding as the zip entry, but the whole stream is one gzip-compressed
            // serialized object.
            ObjectInputStream ois = new ObjectInputStream(new GZIPInputStream(bis));
            ois.setObjectInputFilter(DaltevexObjectInputStream.FILTER);
            Object object = null;
            try {
                object = ois.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if (object instanceof DataModel) {
                tableModel = new DataModelTableModel((DataModel) object);
            } else if (object instanceof TableModel) {
                tableModel = (TableModel) object;
            } else {
                tableModel = null;
            }
        } else if (Arrays.equals(xmlMark, fourBytes)) {
            Builder parser = InfoScopeDataSource.createParser();
            Document document = null;
            try {
                document = parser.build(bis);
            } catch (ParsingException e) {
                throw new IOException(e);
            }

            assert document != null;
            // The root element describes another data source, which DataSourceFactory rebuilds and
            // loads with a null component. A failure there is only printed and leaves tableModel
            // at its previous value.
            final Element dataSourceElement = document.getRootElement();
            try {
                tableModel = DataSourceFactory.getDataSource(dataSourceElement).load(null);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            this.document = document;
        } else {
            // Unrecognised leading bytes are read as tab-delimited text, using the same reader
            // setup as TabDelimitedDataSource.
            final PerfectDataReader reader = new PerfectDataReader(new CharsetToolkit(bis).getReader(),
                    TokenizerFactory.getTabDelimitedInstance(), true, false, "String");
            reader.setFileLoader(createLoader());
            tableModel = new SimpleTableModel(reader);
            bis.close();
        }


        bis.close();
        return tableModel;
    }

    @Override
    public Document getDocument(ApplicationModel applicationModel) {
        return document;
    }
}
