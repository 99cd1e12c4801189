/*
 * Writes shapefiles byte by byte: the .shp geometry, its .shx index and a .dbf attribute table
 * written with javadbf. It checks that loading the .shp yields a table with the geometry in the
 * the_geom column, followed by the dBASE fields. load fills two 1000-byte buffers from offset 100
 * and writes each 100-byte header only at the end, once the file lengths are known. The tests
 * cover a polygon with a hole, points, polylines and multipoints.
 */
package com.daltevex.data.source;

import com.linuxense.javadbf.DBFDataType;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.table.TableModel;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShapefileDataSourceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes NAME.shp/.shx/.dbf: shapes of the given type (1 point, 3 line, 5 polygon, 8 multipoint) made of parts of
     * points, and the attributes NAME (the shape's index), POP and DAY (an empty date: 00000000).
     */
    private TableModel load(final String name, final int shapeType, final double[][][]... shapes) throws Exception {
        // Records start after the 100-byte file header; 1000 bytes is room enough for the few
        // shapes the tests pass.
        final ByteBuffer shp = ByteBuffer.allocate(1000).position(100);
        final ByteBuffer shx = ByteBuffer.allocate(1000).position(100);
        final File dbf = folder.newFile(name + ".dbf");
        final FileOutputStream stream = new FileOutputStream(dbf);
        final DBFWriter writer = new DBFWriter(stream);
        writer.setFields(new DBFField[] {new DBFField("NAME", DBFDataType.CHARACTER, 10),
                new DBFField("POP", DBFDataType.NUMERIC, 9, 0), new DBFField("DAY", DBFDataType.DATE)});
        for (int r = 0; r < shapes.length; r++) {
            // NAME is s plus the shape index and POP is 7 plus the index, so the second shape has
            // s1 and 8.
            writer.addRecord(new Object[] {"s" + r, 7 + r, new GregorianCalendar(1999, 11, 31).getTime()});
            int points = 0;
            for (double[][] part : shapes[r]) {
                points += part.length;
            }
            final boolean hasParts = shapeType == 3 || shapeType == 5;
            // Content length in bytes. A point is its type plus x and y: 4 + 16 = 20. Other types
            // add a 32-byte box and a point count to reach 40, plus a part count and 4 bytes per
            // part for lines and polygons, plus 16 per point. For example, the holed polygon gives
            // 40 + 4 + 8 + 160 = 212.
            final int length = shapeType == 1 ? 20 : 40 + (hasParts ? 4 + 4 * shapes[r].length : 0) + 16 * points;
            // The index entry holds the record's offset and content length in 16-bit words, taken
            // before the record header is written.
            shx.putInt(shp.position() / 2).putInt(length / 2);
            // The record header is big-endian, with a 1-based record number and the length in
            // words; the content that follows is little-endian.
            shp.order(ByteOrder.BIG_ENDIAN).putInt(r + 1).putInt(length / 2).order(ByteOrder.LITTLE_ENDIAN);
            shp.putInt(shapeType);
            if (shapeType != 1) {
                // Every shape gets the same box, (0,0) to (21,10), which covers all coordinates
                // the tests use.
                shp.putDouble(0).putDouble(0).putDouble(21).putDouble(10);
                if (hasParts) {
                    shp.putInt(shapes[r].length);
                }
                shp.putInt(points);
                // Each part's starting index is the number of points before it. The holed
                // polygon's two rings of 5 points start at 0 and 5.
                for (int i = 0, start = 0; hasParts && i < shapes[r].length; start += shapes[r][i++].length) {
                    shp.putInt(start);
                }
            }
            for (double[][] part : shapes[r]) {
                for (double[] point : part) {
                    shp.putDouble(point[0]).putDouble(point[1]);
                }
            }
        }
        writer.close();
        stream.close();
        final String records = new String(Files.readAllBytes(dbf.toPath()), StandardCharsets.ISO_8859_1);
        // Zeroing the written date leaves DAY empty. ISO-8859-1 maps each byte to one char and
        // back, so the rest of the file is unchanged.
        Files.write(dbf.toPath(), records.replace("19991231", "00000000").getBytes(StandardCharsets.ISO_8859_1));
        for (ByteBuffer buffer : new ByteBuffer[] {shp, shx}) {
            // File code 9994 and the file length in words go at offsets 0 and 24, big-endian.
            buffer.order(ByteOrder.BIG_ENDIAN).putInt(0, 9994).putInt(24, buffer.position() / 2);
            // Version 1000 and the shape type go at offsets 28 and 32, little-endian; the header's
            // bounding box is left at zero.
            buffer.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, shapeType);
        }
        final File file = folder.newFile(name + ".shp");
        // Only the bytes written so far go to disk, not the whole buffer.
        Files.write(file.toPath(), Arrays.copyOf(shp.array(), shp.position()));
        Files.write(folder.newFile(name + ".shx").toPath(), Arrays.copyOf(shx.array(), shx.position()));
        return DataSourceFactory.getDataSource(file).load(null);
    }

    @Test
    public void testPolygons() throws Exception {
        // A clockwise shell with a counter-clockwise hole, and a small square
        final TableModel tableModel = load("areas", 5,
                new double[][][] {{{0, 0}, {0, 10}, {10, 10}, {10, 0}, {0, 0}}, {{2, 2}, {4, 2}, {4, 4}, {2, 4}, {2, 2}}},
                new double[][][] {{{20, 0}, {20, 1}, {21, 1}, {21, 0}, {20, 0}}});
        Assert.assertEquals(2, tableModel.getRowCount());
        Assert.assertEquals("the_geom", tableModel.getColumnName(0));
        Assert.assertEquals("POP", tableModel.getColumnName(2));
        Assert.assertEquals(MultiPolygon.class, tableModel.getColumnClass(0));
        // POP is NUMERIC with 9 digits and no decimals, so it loads as Integer.
        Assert.assertEquals(Integer.class, tableModel.getColumnClass(2));
        // The area is 96, the 10 by 10 shell minus the 2 by 2 hole, which holds only if the inner
        // ring is read as a hole of the shell.
        Assert.assertEquals(96, ((Geometry) tableModel.getValueAt(0, 0)).getArea(), 0);
        Assert.assertEquals(1, ((Geometry) tableModel.getValueAt(1, 0)).getNumGeometries());
        Assert.assertEquals("s1", tableModel.getValueAt(1, 1));
        Assert.assertEquals(8, tableModel.getValueAt(1, 2));
        Assert.assertEquals(Date.class, tableModel.getColumnClass(3));
        // The zeroed DAY loads as null, while the column keeps the class Date.
        Assert.assertNull(tableModel.getValueAt(1, 3));
    }

    @Test
    public void testPointsAndLines() throws Exception {
        final double[][] line = {{0, 0}, {1, 1}, {2, 0}};
        TableModel tableModel = load("points", 1, new double[][][] {{{3, 4}}}, new double[][][] {{{5, 6}}});
        Assert.assertEquals(Point.class, tableModel.getColumnClass(0));
        Assert.assertEquals(5, ((Point) tableModel.getValueAt(1, 0)).getX(), 0);
        tableModel = load("lines", 3, new double[][][] {line, {{5, 5}, {6, 6}}});
        Assert.assertEquals(MultiLineString.class, tableModel.getColumnClass(0));
        // One polyline of two parts, with 3 and 2 points, gives 5 points in 2 line strings.
        Assert.assertEquals(5, ((Geometry) tableModel.getValueAt(0, 0)).getNumPoints());
        Assert.assertEquals(2, ((Geometry) tableModel.getValueAt(0, 0)).getNumGeometries());
        tableModel = load("multipoints", 8, new double[][][] {line});
        Assert.assertEquals(MultiPoint.class, tableModel.getColumnClass(0));
        // Type 8 reads the 3 points of one part as 3 separate points.
        Assert.assertEquals(3, ((Geometry) tableModel.getValueAt(0, 0)).getNumGeometries());
    }
}
