/*
 * Loads an InfoScope file by peeking at its first bytes and choosing one of four readers. These
 * are a zip archive holding serialized models and an XML description, a gzip-compressed serialized
 * model, a plain XML data-source description handed to DataSourceFactory, or, when none of these
 * match, tab-delimited text. load keeps the resulting table model and any parsed XML document in
 * fields, and getDocument returns that document, so it depends on an earlier load. Serialized
 * input is read through object streams limited by the shared DaltevexObjectInputStream filter.
 */
package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;
import com.daltevex.data.DataModel;
import com.daltevex.data.reader.PerfectDataReader;
import com.daltevex.data.reader.TokenizerFactory;
import com.daltevex.data.table.DataModelTableModel;
import com.daltevex.data.table.SimpleTableModel;
import com.daltevex.util.file.CharsetToolkit;
import com.daltevex.util.logging.Logging;
import com.daltevex.util.serial.DaltevexObjectInputStream;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StringReader;
import java.net.URL;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.table.TableModel;
import javax.xml.parsers.SAXParserFactory;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class InfoScopeDataSource extends FileURLDataSource {
    private TableModel tableModel;
    private Document document;

    public InfoScopeDataSource(final File file) {
        super(file);
    }

    public InfoScopeDataSource(final URL url) {
        super(url);
    }

    @Override
    public String getType() {
        return "InfoScope";
    }

    public TableModel load(final Component parent) throws IOException, SQLException {
        // A BufferedInputStream supports mark and reset, which the signature check below relies
        // on.
        final BufferedInputStream in = openMonitoredStream(checkContentPane(parent));

        // Marks before peeking so reset can rewind to the first byte and each reader sees the
        // whole stream; the limit of 4 covers the bytes read next.
        in.mark(4);

        final byte[] zip = {0x50, 0x4B, 0x03, 0x04};
        final byte[] gzip = {0x1F, (byte) 0x8B, 0x08};
        final byte[] xml = {0x3C, 0x3F, 0x78, 0x6D};
        final byte[] magic = new byte[4];
        in.read(magic);
        final byte[] gzipHeader = new byte[3];
        // The gzip signature is three bytes long, so only the first three of the four peeked bytes
        // are compared against it.
        System.arraycopy(magic, 0, gzipHeader, 0, gzipHeader.length);

        in.reset();

        // Checks run in the order zip, gzip, XML; anything else is treated as tab-delimited text.
        if (Arrays.equals(zip, magic)) {
            final ZipInputStream zis = new ZipInputStream(in);
            final Builder parser = createParser();
            Document adocument = null;
            try {
                ZipEntry entry;
                // Entries are read in archive order and reaching infoscope.xml ends the loop, so a
                // serialized model must come before it in the archive to be loaded.
                while ((entry = zis.getNextEntry()) != null) {
                    if ("datasource.ser".equals(entry.getName())) {
                        final ObjectInputStream s = new ObjectInputStream(zis);
                        // Set before readObject, since ObjectInputStream accepts a filter only
                        // before the first object is read.
                        s.setObjectInputFilter(DaltevexObjectInputStream.FILTER);
                        Object ob = null;
                        try {
                            ob = s.readObject();
                        } catch (ClassNotFoundException e) {
                            // A missing class is logged against the parent component and ob stays
                            // null, which gives a null table model.
                            Logging.getInstance().process(parent, e);
                        }
                        // A DataModel is wrapped for table display, while an object that is
                        // already a TableModel is used as it is.
                        if (ob instanceof DataModel) {
                            tableModel = new DataModelTableModel((DataModel) ob);
                        } else if (ob instanceof TableModel) {
                            tableModel = (TableModel) ob;
                        } else {
                            tableModel = null; // TODO error
                        }
                    } else if ("infoscope.xml".equals(entry.getName())) {
                        try {
                            adocument = parser.build(zis);
                            break;
                        } catch (ParsingException e) {
                            throw new IOException(e);
                        }
                    } else if ("InfoModel.ser".equals(entry.getName())) {
                        // This stream rewrites stored class descriptors to current classes, which
                        // is why InfoModel.ser is read with it instead of a plain
                        // ObjectInputStream.
                        final ObjectInputStream s = new InfoScopeObjectInputStream(zis);
                        Object ob = null;
                        try {
                            ob = s.readObject();
                            if (ob instanceof SimpleInfoModel) {
                                tableModel = new DataModelTableModel(((SimpleInfoModel) ob).getRawDataModel());
                            } else {
                                tableModel = null; // TODO handle error properly
                            }
                        } catch (ClassNotFoundException e) {
                            Logging.getInstance().process(parent, e);
                        }
                    } else {
                        // Entries with any other name are skipped.
                        zis.closeEntry();
                    }
                }
            } catch (IOException e) {
                // Closes the underlying stream before rethrowing, so a failed archive read does
                // not leave it open.
                in.close();
                throw e;
            }

            // Null when the archive holds no infoscope.xml entry.
            document = adocument;
        } else if (Arrays.equals(gzip, gzipHeader)) {
            // The whole decompressed stream is one serialized object.
            final ObjectInputStream s = new ObjectInputStream(new GZIPInputStream(in));
            s.setObjectInputFilter(DaltevexObjectInputStream.FILTER);

            Object ob = null;
            try {
                ob = s.readObject();
            } catch (ClassNotFoundException e) {
                Logging.getInstance().process(parent, e);
            }

            if (ob instanceof DataModel) {
                tableModel = new DataModelTableModel((DataModel) ob);
            } else if (ob instanceof TableModel) {
                tableModel = (TableModel) ob;
            } else {
                tableModel = null; // TODO error
            }
        } else if (Arrays.equals(xml, magic)) {
            final Builder parser = createParser();
            Document adocument = null;
            try {
                adocument = parser.build(in);
            } catch (ParsingException e) {
                throw new IOException(e);
            }

            assert adocument != null;

            final Element root = adocument.getRootElement();
            try {
                // The XML root describes another data source, which is loaded with no parent
                // component; its failures are only printed, leaving tableModel unchanged.
                tableModel = DataSourceFactory.getDataSource(root).load(null);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            document = adocument;
        } else { // tab-delimited
            // CharsetToolkit wraps the stream and supplies the reader used to decode the text.
            final CharsetToolkit toolkit = new CharsetToolkit(in);
            final PerfectDataReader reader = new PerfectDataReader(toolkit.getReader(), TokenizerFactory.getTabDelimitedInstance(), true, false, "String");
            reader.setFileLoader(createLoader());
            tableModel = new SimpleTableModel(reader);

            // TODO close connection streams properly
            in.close();
        }

        in.close();

        return tableModel;
    }

    /**
     * Creates a non-validating parser that does not resolve external entities.
     */
    static Builder createParser() {
        try {
            // Builds the SAX reader explicitly so the entity settings below apply to the Builder
            // returned here.
            final XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // the Builder turns the features above on again: every external entity reads as empty text
            reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            // false makes the Builder non-validating.
            return new Builder(reader, false);
        } catch (Exception e) {
            // Any failure while setting up the SAX reader falls back to a Builder using its
            // default reader, without the entity settings above.
            return new Builder(false);
        }
    }

    @Override
    public Document getDocument(final ApplicationModel applicationModel) {
        // Set only by the zip and XML branches of load; null until one of them has run.
        return document;
    }

}
