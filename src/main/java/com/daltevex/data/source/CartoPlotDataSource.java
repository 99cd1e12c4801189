/*
 * Loads a CartoPlot source by reading the first bytes of the stream and choosing one of four
 * readers. A ZIP archive may hold a serialized model, an XML description, or both. A GZIP stream
 * holds one Java-serialized model. A bare XML description has its root handed to
 * DataSourceFactory, which builds and loads the source it describes. Anything else is read as
 * tab-delimited text. The loaded TableModel and, for ZIP and XML input, the parsed XOM document
 * are kept in fields, so getDocument returns a document only after load has run.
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
 * CartoPlot file format.
 */
public class CartoPlotDataSource extends FileURLDataSource {

    /**
     * Result of the last load. It is null when a deserialized object was neither a DataModel nor a
     * TableModel.
     */
    private TableModel model;
    /**
     * Parsed XML kept for getDocument. Only the ZIP and XML branches assign it, so GZIP and text
     * loads leave it at its previous value, which starts as null.
     */
    private Document document;

    public CartoPlotDataSource(final File file) {
        super(file);
    }

    public CartoPlotDataSource(final URL url) {
        super(url);
    }

    @Override
    public String getType() {
        return "CartoPlot";
    }

    /**
     * Tries to load the file. The basic CartoPlot file is XML. This DataSource
     * can also read compressed CartoPlot files (ZIP), serialized files (GZIP+Java serialization)
     * and falls back to tab-delimited text.
     *
     * @param parent parent component.
     * @return Data model.
     */
    public TableModel load(final Component parent) throws IOException, SQLException {

        // The stream must support mark and reset so the header can be read ahead and then rewound
        // before the chosen decoder sees it.
        final BufferedInputStream inputStream = openMonitoredStream(checkContentPane(parent));

        // check for ZIP, GZIP or XML header
        inputStream.mark(4);
        // Signatures for the formats named in the comment above. The three-byte signature is
        // compared only against the first three bytes read.
        final byte[] zip = {0x50, 0x4B, 0x03, 0x04};
        final byte[] gzip = {0x1F, (byte) 0x8B, 0x08};
        final byte[] xml = {0x3C, 0x3F, 0x78, 0x6D};

        // Four bytes are read once; b3 copies the first three of them so the shorter signature can
        // be compared with Arrays.equals.
        byte[] b = new byte[4];
        inputStream.read(b);

        byte[] b3 = new byte[3];
        System.arraycopy(b, 0, b3, 0, b3.length);

        // Rewinding to the mark set before the read lets every branch, including the text
        // fallback, start from the first byte. mark(4) keeps exactly the peeked bytes available.
        inputStream.reset();
        if (Arrays.equals(zip, b)) {
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            final Builder builder = InfoScopeDataSource.createParser();
            Document document = null;

            try {
                ZipEntry entry;
                // Entries are visited in archive order. datasource.ser sets model, and
                // cartoplot.xml is parsed and then ends the loop through break, so a
                // datasource.ser stored after the XML entry is never read. Any other entry is
                // skipped with closeEntry.
                while ((entry = zipInputStream.getNextEntry()) != null) {
                    if ("datasource.ser".equals(entry.getName())) {
                        // The object stream reads only the current entry's bytes. The standard
                        // ObjectInputFilter is consulted for each class during readObject.
                        ObjectInputStream objectStream = new ObjectInputStream(zipInputStream);
                        objectStream.setObjectInputFilter(DaltevexObjectInputStream.FILTER);
                        Object o = null;
                        try {
                            o = objectStream.readObject();
                        } catch (ClassNotFoundException e) {
                            // A missing class is only printed. o stays null, so model becomes null
                            // below.
                            e.printStackTrace();
                        }

                        // A DataModel is wrapped in the DataModelTableModel adapter, a TableModel
                        // is used as it is, and anything else yields null.
                        if (o instanceof DataModel) {
                            model = new DataModelTableModel((DataModel) o);
                        } else if (o instanceof TableModel) {
                            model = (TableModel) o;
                        } else model = null;
                    } else if ("cartoplot.xml".equals(entry.getName())) {
                        try {
                            document = builder.build(zipInputStream);
                            break;
                        } catch (ParsingException e) {
                            throw new IOException(e);
                        }
                    } else {
                        zipInputStream.closeEntry();
                    }
                }
            } catch (IOException e) {
                // Any IOException from the entry scan, including a ParsingException wrapped in an
                // IOException, closes the underlying stream before it propagates.
                inputStream.close();
                throw e;
            }
            // This stays null when the archive had no cartoplot.xml entry, so getDocument then
            // returns null.
            this.document = document;
        } else if (Arrays.equals(gzip, b3)) {
            // Reads the decompressed stream with the same class filter and the same type dispatch
            // as the ZIP datasource.ser entry.
            ObjectInputStream objectStream = new ObjectInputStream(new GZIPInputStream(inputStream));
            objectStream.setObjectInputFilter(DaltevexObjectInputStream.FILTER);
            Object o = null;
            try {
                o = objectStream.readObject();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            if (o instanceof DataModel) {
                model = new DataModelTableModel((DataModel) o);
            } else if (o instanceof TableModel) {
                model = (TableModel) o;
            } else model = null;
        } else if (Arrays.equals(xml, b)) {
            final Builder builder = InfoScopeDataSource.createParser();
            nu.xom.Document document = null;
            try {
                document = builder.build(inputStream);
            } catch (ParsingException e) {
                throw new IOException(e);
            }

            assert document != null;

            final Element root = document.getRootElement();
            try {
                // The root is resolved by DataSourceFactory.getDataSource(Element), which acts
                // only on a TreeMap root with a DataSource child. The nested source is loaded with
                // no parent component. On an IO or SQL failure the error is printed and model
                // keeps its previous value.
                model = DataSourceFactory.getDataSource(root).load(null);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            this.document = document;
        } else {
            // fall back to tab-delimited text
            final PerfectDataReader reader = new PerfectDataReader(new CharsetToolkit(inputStream).getReader(), TokenizerFactory.getTabDelimitedInstance(), true, false, "String");
            reader.setFileLoader(createLoader());
            model = new SimpleTableModel(reader);
            inputStream.close();
        }
        // Runs after every branch, so the stream is closed even when only the ZIP or GZIP wrapper
        // consumed it.
        inputStream.close();

        return model;
    }

    /**
     * Returns a XML document.
     */
    @Override
    public Document getDocument(final ApplicationModel applicationModel) {
        return this.document;
    }

}
