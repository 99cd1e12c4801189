/*
 * Static helpers for table models and byte data: finding a column by name, saving a table as
 * gzip-compressed Java serialization and reading it back, exporting tab-delimited text, deflate
 * and Base64 packing of byte arrays, and converting geometries between WKT text and a WKB form
 * prefixed with a 4-byte SRID. Writing wraps a model that is not Externalizable in a
 * SimpleTableModel first, so the stored object is a table model that reading can cast back. The
 * read methods deserialize through the project's object input stream or its filter; two of them
 * print failures and return null instead of throwing.
 */
package com.daltevex.data.table;

import com.daltevex.data.typemap.DefaultTypemapModel;
import com.daltevex.data.typemap.TypemapModel;
import com.daltevex.util.serial.DaltevexObjectInputStream;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ByteOrderValues;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;
import com.vividsolutions.jts.io.WKTWriter;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

import javax.swing.ProgressMonitor;
import javax.swing.ProgressMonitorInputStream;
import javax.swing.table.TableModel;
import javax.xml.bind.DatatypeConverter;

public class TableHelper {

    /**
     * Returns the index of the first column whose name equals name, or -1 when none matches; name
     * must not be null.
     */
    public static int findColumn(TableModel tableModel, String name) {
        for (int j = 0; j < tableModel.getColumnCount(); j++) {
            if (name.equals(tableModel.getColumnName(j))) {
                return j;
            }
        }

        return -1;
    }

    public static TableModel getExternalizableTableModel(final TableModel tableModel) {
        if (tableModel instanceof Externalizable) {
            return tableModel;
        } else {
            return new SimpleTableModel(tableModel);
        }
    }

    /**
     * Layers are file, buffer, gzip and object stream, so the object is compressed as it is
     * serialized.
     */
    public static void write(TableModel tableModel, File file) throws IOException {
        try {
            final FileOutputStream fileOutputStream = new FileOutputStream(file);
            final BufferedOutputStream outStream = new BufferedOutputStream(fileOutputStream);
            final GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outStream);
            ObjectOutput stream = new ObjectOutputStream(gzipOutputStream);
            try {
                stream.writeObject(getExternalizableTableModel(tableModel));
            } finally {
                stream.flush();
                stream.close();
                gzipOutputStream.finish();
                gzipOutputStream.flush();
                fileOutputStream.close();
            }
        } catch (IOException ex) {
            throw ex;
        }
    }

    /**
     * Reads a table written by write, showing a progress dialog over parentComponent for a slow
     * read. The monitor wraps the raw file stream below the gzip layer, so progress counts
     * compressed file bytes. A stored object that is not a TableModel fails the cast with
     * ClassCastException.
     */
    public static TableModel read(File file, Component parentComponent) throws IOException, ClassNotFoundException {
        final FileInputStream in = new FileInputStream(file);
        ProgressMonitorInputStream progressMonitorInputStream = new ProgressMonitorInputStream(
                parentComponent,
                "Reading " + file.getName(),
                in);
        final ProgressMonitor progressMonitor = progressMonitorInputStream.getProgressMonitor();
        // After 500 ms the monitor decides, and shows the dialog only if the whole read is
        // predicted to take longer than 500 ms.
        progressMonitor.setMillisToDecideToPopup(500);
        progressMonitor.setMillisToPopup(500);
        final BufferedInputStream bufferedInputStream = new BufferedInputStream(new GZIPInputStream(progressMonitorInputStream));
        final ObjectInputStream objectInputStream = new DaltevexObjectInputStream(bufferedInputStream);
        try {
            return (TableModel) objectInputStream.readObject();
        } finally {
            // Closing the object stream closes every layer below it, down to the file.
            objectInputStream.close();
        }
    }

    /**
     * Reads a table written by write through the project's deserialization filter; a missing file,
     * bad data or an unknown class is printed and null is returned.
     */
    public static TableModel read(File file) {
        TableModel table = null;
        try {
            final InputStream input = new FileInputStream(file);
            final BufferedInputStream bufferedInputStream = new BufferedInputStream(new GZIPInputStream(input));
            ObjectInputStream stream = new ObjectInputStream(bufferedInputStream);
            stream.setObjectInputFilter(DaltevexObjectInputStream.FILTER);
            try {
                table = (TableModel) stream.readObject();
            } finally {
                stream.close();
            }
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return table;
    }

    /**
     * Same as the file variant, but reads from the stream the URL opens.
     */
    public static TableModel read(URL url) {
        TableModel table = null;
        try {
            final InputStream input = url.openStream();
            final BufferedInputStream bufferedInputStream = new BufferedInputStream(new GZIPInputStream(input));
            ObjectInputStream stream = new ObjectInputStream(bufferedInputStream);
            stream.setObjectInputFilter(DaltevexObjectInputStream.FILTER);
            try {
                table = (TableModel) stream.readObject();
            } finally {
                stream.close();
            }
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return table;
    }

    /**
     * Writes three sections with CRLF line ends: a line of column names, a line of the type names
     * the default typemap gives for each column class, then one line per row. Tabs separate fields
     * with none after the last one, and a null cell becomes an empty field.
     */
    public static void writeTabDelimited(TableModel tableModel, File file) throws IOException {
        final TypemapModel typemap = new DefaultTypemapModel();
        final FileWriter writer = new FileWriter(file);
        try {
            for (int j = 0; j < tableModel.getColumnCount(); j++) {
                writer.write(tableModel.getColumnName(j));
                if (j < tableModel.getColumnCount() - 1) {
                    writer.write('\t');
                }
            }
            writer.write("\r\n");
            for (int j = 0; j < tableModel.getColumnCount(); j++) {
                writer.write(typemap.getType(tableModel.getColumnClass(j)));
                if (j < tableModel.getColumnCount() - 1) {
                    writer.write('\t');
                }
            }
            writer.write("\r\n");
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                for (int j = 0; j < tableModel.getColumnCount(); j++) {
                    final Object value = tableModel.getValueAt(i, j);
                    if (value != null) {
                        writer.write(value.toString());
                    }
                    if (j < tableModel.getColumnCount() - 1) {
                        writer.write('\t');
                    }
                }
                writer.write("\r\n");
            }
        } finally {
            writer.close();
        }
    }

    /**
     * Deflates the bytes at best compression, then Base64-encodes them;
     * parseBase64CompressedBinary undoes both steps in reverse order.
     */
    public static String printBase64CompressedBinary(byte[] buffer) {
        return DatatypeConverter.printBase64Binary(deflateByteArray(buffer));
    }

    public static byte[] parseBase64CompressedBinary(String data) throws DataFormatException {
        return inflateByteArray(DatatypeConverter.parseBase64Binary(data));
    }

    /**
     * Produces the zlib format that a default Inflater reads, as inflateByteArray uses.
     */
    public static byte[] deflateByteArray(byte[] bytes) {
        Deflater deflater = new Deflater();
        deflater.setLevel(Deflater.BEST_COMPRESSION);
        deflater.setInput(bytes);
        // finish marks the input as complete, so the loop below can drain it until finished
        // becomes true.
        deflater.finish();
        // writing to byte array output stream
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length);
        byte[] buffer = new byte[1024];
        // Output is drained in 1 KB chunks until the whole compressed stream is out; the output
        // stream starts at the input size and grows when needed.
        while (!deflater.finished()) {
            int bytesCompressed = deflater.deflate(buffer);
            baos.write(buffer, 0, bytesCompressed);
        }
        try {
            baos.close();
        } catch (IOException e) {
            //ignore
        }
        return baos.toByteArray();
    }

    public static byte[] inflateByteArray(byte[] bytes) throws DataFormatException {
        Inflater decompresser = new Inflater();
        decompresser.setInput(bytes);
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length);
        byte[] buffer = new byte[1024];
        while (!decompresser.finished()) {
            int count = decompresser.inflate(buffer);
            // Without this check, truncated input or data needing a preset dictionary would make
            // inflate keep returning 0 and the loop would never end.
            if (count == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                throw new DataFormatException("Incomplete compressed data");
            }
            baos.write(buffer, 0, count);
        }
        try {
            baos.close();
        } catch (IOException e) {
            //ignore
        }
        return baos.toByteArray();
    }

    /**
     * Converts MySQL's WKB (a 4-byte SRID prefix followed by the standard WKB, whose first byte is the
     * endian flag) to a WKT representation, prefixed with "SRID=n;" when the SRID is positive.
     */
    public static String convertMySQLWKBtoWKT(byte[] mysqlWKB)
            throws ParseException {
        // Null, or 4 bytes or fewer, holds no geometry and yields null.
        if (mysqlWKB != null && mysqlWKB.length > 4) {
            WKBReader wkbReader = new WKBReader();
            byte[] srid = new byte[4];
            System.arraycopy(mysqlWKB, 0, srid, 0, 4);
            // The SRID's byte order follows the WKB's own byte-order flag at index 4: 0 means big
            // endian, 1 little endian.
            boolean bigEndian = mysqlWKB[4] == 0;

            int SRID = 0;

            if (bigEndian) {
                for (int i = 0; i < srid.length; i++) {
                    // Big endian: each byte is shifted in after the previous ones, most
                    // significant first.
                    SRID = (SRID << 8) + (srid[i] & 0xff);
                }
            } else {
                // Decode the srid from Little-Endian
                for (int i = 0; i < srid.length; i++) {
                    // Multiplication binds tighter than the shift, so byte i moves by 8 * i bits.
                    // Example: bytes E6 10 00 00 give 0xE6 + (0x10 << 8) = 230 + 4096 = 4326.
                    SRID += (srid[i] & 0xff) << 8 * i;
                }
            }

            byte[] tmpWKB = new byte[mysqlWKB.length - 4];
            System.arraycopy(mysqlWKB, 4, tmpWKB, 0, tmpWKB.length);
            // Only the bytes after the 4-byte SRID go to the WKB reader.
            Geometry jtsGeom = wkbReader.read(tmpWKB);
            jtsGeom.setSRID(SRID);

            WKTWriter wktWriter = new WKTWriter();
            // An SRID of 0 or below gets no prefix, so such a geometry prints as plain WKT.
            return (jtsGeom.getSRID() > 0 ? ("SRID=" + jtsGeom.getSRID() + ";") : "") + wktWriter.write(jtsGeom);
        }

        return null;
    }

    public static byte[] convertWKTtoMySQLWKB(String wkt)
            throws ParseException {
        WKTReader wktReader = new WKTReader();
        // the "SRID=n;" prefix that convertMySQLWKBtoWKT writes
        final int sridEnd = wkt.startsWith("SRID=") ? wkt.indexOf(';') : -1;
        // With no prefix sridEnd is -1, so the whole text is parsed. Example: in SRID=4326;POINT
        // (1 2) the semicolon is at 9, POINT (1 2) is parsed from index 10, and 4326 is read from
        // index 5 up to 9.
        final Geometry geometry = wktReader.read(wkt.substring(sridEnd + 1));
        geometry.setSRID(sridEnd > 0 ? Integer.parseInt(wkt.substring(5, sridEnd)) : 0);
        return toMySQLWKB(geometry);
    }

    // Prefixes the little-endian WKB with the geometry's SRID, little-endian as MySQL stores both
    private static byte[] toMySQLWKB(Geometry geometry) {
        // Output is limited to two dimensions, so any Z values are dropped.
        WKBWriter wkbWriter = new WKBWriter(2, ByteOrderValues.LITTLE_ENDIAN);
        byte[] wkb = wkbWriter.write(geometry);
        byte[] mysqlWKB = new byte[wkb.length + 4];
        // With both parts little endian, the WKB flag byte is 1 and convertMySQLWKBtoWKT decodes
        // the SRID in the same byte order.
        ByteOrderValues.putInt(geometry.getSRID(), mysqlWKB, ByteOrderValues.LITTLE_ENDIAN);
        System.arraycopy(wkb, 0, mysqlWKB, 4, wkb.length);
        return mysqlWKB;
    }

}
