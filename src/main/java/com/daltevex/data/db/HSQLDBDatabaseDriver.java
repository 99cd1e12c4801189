/*
 * Adapts the JDBC driver to HSQLDB in the same way as the H2 driver: VARBINARY columns are
 * reported as Geometry by getColumnType and decoded from well-known binary by getColumnValue, URLs
 * name the database directly, and table names are uppercased before dropping.
 */
package com.daltevex.data.db;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Database driver for HSQLDB.
 */
public class HSQLDBDatabaseDriver extends JDBCDatabaseDriver {

    @Override
    public Class getColumnType(final ResultSetMetaData resultSetMetaData, final int col) throws SQLException {
        if ("VARBINARY".equals(resultSetMetaData.getColumnTypeName(col))) {
            return Geometry.class;
        } else {
            return super.getColumnType(resultSetMetaData, col);
        }
    }

    @Override
    public Object getColumnValue(final ResultSet resultSet, final Class clazz, final int i) throws SQLException {
        if (clazz == Geometry.class) {
            try {
                // A NULL cell returns null; bytes that fail to parse are printed and also give
                // null, so callers cannot tell the two apart.
                byte [] wkb = resultSet.getBytes(i);
                if (wkb == null) {
                    return null;
                }
                WKBReader wkbReader = new WKBReader();
                return wkbReader.read(wkb);
            } catch (ParseException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return super.getColumnValue(resultSet, clazz, i);
        }
    }

    @Override
    public String getURL(final String host, final String database, final String username, final String password) {
        String url = "jdbc:" + getPrefix() + ":";
        // A database name wins over the host; e.g. database mem:test gives jdbc:hsqldb:mem:test.
        if (database != null) {
            url += database;
        } else if (host != null) {
            // No host for an embedded database: getDatabases gives the database's location as host
            url += host;
        }
        return url;
    }

    @Override
    public void dropTable(Connection sqlConnection, String tableName) throws SQLException {
        // The name is uppercased first, e.g. cities is passed on as CITIES.
        super.dropTable(sqlConnection, tableName.toUpperCase());
    }

    public static boolean exist() {
        // True only when the HSQLDB driver class, the same one getClassName returns, can be found.
        return JDBCDatabaseDriver.isClassAvailable("org.hsqldb.jdbc.JDBCDriver");
    }

    @Override
    public String getClassName() {
        return "org.hsqldb.jdbc.JDBCDriver";
    }

    @Override
    public String getPrefix() {
        return "hsqldb";
    }

    @Override
    public String toString() {
        return "HSQLDB";
    }
}
