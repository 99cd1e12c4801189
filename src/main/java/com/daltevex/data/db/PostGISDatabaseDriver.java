package com.daltevex.data.db;

import com.daltevex.util.logging.Logging;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Database driver for PostGIS through the plain PostgreSQL driver: geometry columns, which the server sends as
 * hexadecimal EWKB text, are read as JTS geometries with their SRID.
 */
public class PostGISDatabaseDriver extends PostgreSQLDatabaseDriver {

    @Override
    public Class getColumnType(final ResultSetMetaData resultSetMetaData, final int col) throws SQLException {
        if ("geometry".equals(resultSetMetaData.getColumnTypeName(col))) {
            return Geometry.class;
        }
        return super.getColumnType(resultSetMetaData, col);
    }

    @Override
    public Object getColumnValue(final ResultSet resultSet, final Class clazz, final int i) throws SQLException {
        if (clazz == Geometry.class) {
            return convert2JTS(resultSet.getString(i));
        }
        return super.getColumnValue(resultSet, clazz, i);
    }

    /**
     * Converts hexadecimal (E)WKB text to a JTS geometry; null if there is none or it cannot be read.
     */
    public Geometry convert2JTS(final String hexWKB) {
        if (hexWKB == null) {
            return null;
        }
        try {
            return new WKBReader().read(WKBReader.hexToBytes(hexWKB));
        } catch (ParseException e) {
            Logging.getInstance().process(e);
            return null;
        }
    }

    @Override
    public String getColumnType(final Class clazz, final int precision) {
        return clazz == Geometry.class ? "geometry" : super.getColumnType(clazz, precision);
    }

    @Override
    public String toString() {
        return "PostGIS";
    }
}
