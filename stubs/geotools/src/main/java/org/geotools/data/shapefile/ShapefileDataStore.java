/*
 * Stand-in for GeoTools written for this project: only the members that ShapefileTableModel calls.
 */
package org.geotools.data.shapefile;

import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;
import com.vividsolutions.jts.algorithm.CGAlgorithms;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureSource;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * A shapefile: the geometries of the .shp file (points, multipoints, lines, polygons, also with Z or M values) as the
 * attribute "the_geom", followed by the attributes of the .dbf file beside it.
 */
public class ShapefileDataStore {

    /** What DBFReader makes of the date 00000000, which shapefile writers use for an empty date */
    private static final Date ZERO_DATE = new GregorianCalendar(0, -1, 0).getTime();

    private final URL url;

    public ShapefileDataStore(final URL url) {
        this.url = url;
    }

    public String[] getTypeNames() {
        final String path = url.getPath();
        return new String[] {path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'))};
    }

    /**
     * The type name is ignored in this stub, which always reads the one .shp at the URL with its
     * .dbf, unlike GeoTools, which throws an IOException for a type name it does not hold.
     */
    public SimpleFeatureSource getFeatureSource(final String typeName) throws IOException {
        final ByteBuffer buffer = ByteBuffer.wrap(readAll(url));
        final GeometryFactory factory = new GeometryFactory();
        final List<Geometry> geometries = new ArrayList<Geometry>();
        final int end = buffer.getInt(24) * 2;
        int position = 100;
        while (position + 8 <= end) {
            buffer.order(ByteOrder.BIG_ENDIAN);
            final int length = buffer.getInt(position + 4) * 2;
            buffer.position(position + 8);
            geometries.add(readGeometry(buffer.order(ByteOrder.LITTLE_ENDIAN), factory));
            position += 8 + length;
        }
        final Class<?>[] geometryClasses = {Geometry.class, Point.class, null, MultiLineString.class, null,
                MultiPolygon.class, null, null, MultiPoint.class};

        final String spec = url.toExternalForm();
        final boolean upperCase = spec.endsWith("SHP");
        final InputStream dbfStream = new URL(spec.substring(0, spec.length() - 3) + (upperCase ? "DBF" : "dbf")).openStream();
        try {
            final DBFReader reader = new DBFReader(dbfStream);
            final String[] names = new String[reader.getFieldCount() + 1];
            final Class<?>[] bindings = new Class<?>[names.length];
            names[0] = "the_geom";
            bindings[0] = geometryClasses[buffer.order(ByteOrder.LITTLE_ENDIAN).getInt(32) % 10];
            for (int j = 1; j < names.length; j++) {
                final DBFField field = reader.getField(j - 1);
                names[j] = field.getName();
                bindings[j] = getBinding(field);
            }
            final List<SimpleFeature> features = new ArrayList<SimpleFeature>();
            for (Geometry geometry : geometries) {
                final Object[] record = reader.nextRecord();
                final Object[] attributes = new Object[names.length];
                attributes[0] = geometry;
                for (int j = 1; record != null && j < names.length; j++) {
                    attributes[j] = convert(record[j - 1], bindings[j]);
                }
                features.add(new SimpleFeature(attributes));
            }
            return new SimpleFeatureSource(new SimpleFeatureCollection(new SimpleFeatureType(names, bindings), features));
        } finally {
            dbfStream.close();
        }
    }

    private static byte[] readAll(final URL url) throws IOException {
        final InputStream stream = url.openStream();
        try {
            return stream.readAllBytes();
        } finally {
            stream.close();
        }
    }

    /**
     * Reads the shape record at the buffer's position (little-endian). Shape types: 1 point, 3 line, 5 polygon,
     * 8 multipoint; plus 10 with Z values, plus 20 with M values (M values are skipped).
     */
    private static Geometry readGeometry(final ByteBuffer buffer, final GeometryFactory factory) {
        final int shapeType = buffer.getInt();
        final boolean hasZ = shapeType / 10 == 1;
        if (shapeType == 0) {
            return null;
        } else if (shapeType % 10 == 1) {
            final Coordinate coordinate = new Coordinate(buffer.getDouble(), buffer.getDouble());
            if (hasZ) {
                coordinate.z = buffer.getDouble();
            }
            return factory.createPoint(coordinate);
        }
        buffer.position(buffer.position() + 32);
        final int partCount = shapeType % 10 == 8 ? 0 : buffer.getInt();
        final int pointCount = buffer.getInt();
        final int[] parts = new int[partCount + 1];
        for (int i = 0; i < partCount; i++) {
            parts[i] = buffer.getInt();
        }
        parts[partCount] = pointCount;
        final Coordinate[] coordinates = new Coordinate[pointCount];
        for (int i = 0; i < pointCount; i++) {
            coordinates[i] = new Coordinate(buffer.getDouble(), buffer.getDouble());
        }
        if (hasZ) {
            buffer.position(buffer.position() + 16);
            for (int i = 0; i < pointCount; i++) {
                coordinates[i].z = buffer.getDouble();
            }
        }
        if (shapeType % 10 == 8) {
            return factory.createMultiPoint(coordinates);
        } else if (shapeType % 10 == 3) {
            final LineString[] lines = new LineString[partCount];
            for (int i = 0; i < partCount; i++) {
                lines[i] = factory.createLineString(Arrays.copyOfRange(coordinates, parts[i], parts[i + 1]));
            }
            return factory.createMultiLineString(lines);
        }
        // Polygon rings: clockwise rings are shells, counter-clockwise rings are holes of the shell that covers them
        final List<Polygon> shells = new ArrayList<Polygon>();
        final List<List<LinearRing>> holes = new ArrayList<List<LinearRing>>();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < partCount; i++) {
                final Coordinate[] ring = Arrays.copyOfRange(coordinates, parts[i], parts[i + 1]);
                if (CGAlgorithms.isCCW(ring) != (pass == 1)) {
                    continue;
                }
                final LinearRing linearRing = factory.createLinearRing(ring);
                int shell = pass == 0 ? shells.size() : 0;
                while (shell < shells.size() && !shells.get(shell).covers(linearRing)) {
                    shell++;
                }
                if (shell == shells.size()) {
                    shells.add(factory.createPolygon(linearRing, null));
                    holes.add(new ArrayList<LinearRing>());
                } else {
                    holes.get(shell).add(linearRing);
                }
            }
        }
        final Polygon[] polygons = new Polygon[shells.size()];
        for (int i = 0; i < polygons.length; i++) {
            polygons[i] = factory.createPolygon((LinearRing) shells.get(i).getExteriorRing(),
                    holes.get(i).toArray(new LinearRing[0]));
        }
        return factory.createMultiPolygon(polygons);
    }

    /**
     * The class of a field's values: numbers without decimals are Integer or Long by their length.
     */
    private static Class<?> getBinding(final DBFField field) {
        switch (field.getType()) {
            case CHARACTER:
            case VARCHAR:
            case MEMO:
                return String.class;
            case NUMERIC:
                if (field.getDecimalCount() == 0) {
                    return field.getLength() < 10 ? Integer.class : field.getLength() < 19 ? Long.class : BigDecimal.class;
                }
                return Double.class;
            case FLOATING_POINT:
            case DOUBLE:
                return Double.class;
            case LONG:
            case AUTOINCREMENT:
                return Integer.class;
            case LOGICAL:
                return Boolean.class;
            case DATE:
            case TIMESTAMP:
            case TIMESTAMP_DBASE7:
                return Date.class;
            default:
                return Object.class;
        }
    }

    private static Object convert(final Object value, final Class<?> binding) {
        if (ZERO_DATE.equals(value)) {
            return null;
        }
        if (value instanceof Number && value.getClass() != binding) {
            if (binding == Integer.class) {
                return ((Number) value).intValue();
            } else if (binding == Long.class) {
                return ((Number) value).longValue();
            } else if (binding == Double.class) {
                return ((Number) value).doubleValue();
            }
        }
        return value;
    }

}
