/*
 * MySQL backend that adds geometry support on top of the base JDBC handling. Columns whose type
 * name is UNKNOWN or GEOMETRY are reported as Geometry, and their raw bytes are converted to JTS
 * objects by convert2JTS using MyWKBReader. Other columns go through the base mappings. Database
 * listing passes credentials and the useInformationSchema flag as Properties and reads catalogs
 * instead of schemas.
 */
package com.daltevex.data.db;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Database driver for MySQL.
 */
public class MySQLDatabaseDriver extends JDBCDatabaseDriver {

    public static boolean exist() {
        return isClassAvailable("com.mysql.jdbc.Driver");
    }

    @Override
    public String getClassName() {
        return "com.mysql.jdbc.Driver";
    }

    @Override
    public Class getColumnType(final ResultSetMetaData resultSetMetaData, final int col) throws SQLException {
        // Columns reported as UNKNOWN or GEOMETRY hold WKB geometries
        if (("UNKNOWN".equals(resultSetMetaData.getColumnTypeName(col)))
                || ("GEOMETRY".equals(resultSetMetaData.getColumnTypeName(col)))) {
            // This class is then passed back to getColumnValue, which sends the column to
            // convert2JTS.
            return Geometry.class;
        } else {
            return super.getColumnType(resultSetMetaData, col);
        }
    }

    @Override
    public Object getColumnValue(final ResultSet resultSet, final Class clazz, final int i) throws SQLException {
        if (clazz == Geometry.class) {
            // Returns directly, so the base wasNull handling is skipped; a null object becomes
            // null in convert2JTS.
            return convert2JTS(resultSet.getObject(i));
        } else {
            return super.getColumnValue(resultSet, clazz, i);
        }
    }

    /*
     * Add a flag to include the Database Meta Data
     */
    @Override
    public Iterable<String> getDatabases(final String host, final String username, final String password) throws SQLException {
        // A null username or password is left out of the Properties rather than set. The
        // Properties overload of getConnection retries with the URL alone if this attempt fails.
        final Properties properties = new Properties();
        if (username != null) {
            properties.put("user", username);
        }
        if (password != null) {
            properties.put("password", password);
        }
        properties.setProperty("useInformationSchema", "true");
        try (Connection connection = getConnection(getURL(host, null, username, password), properties)) {
            final List<String> databases = new ArrayList<String>();
            // With no connection the loop is skipped and an empty list is returned.
            if (connection != null) {
                final ResultSet resultSet = connection.getMetaData().getCatalogs();
                while (resultSet.next()) {
                    databases.add(resultSet.getString(1));
                }
            }

            return databases;
        }
    }

    @Override
    public String getPrefix() {
        return "mysql";
    }

    /**
     * The name DatabaseDriverFactory.get and find match on.
     */
    @Override
    public String toString() {
        return "MySQL";
    }

    /*
     * Convert to JTS Geometry using a custom WKB reader for MySQL's geometry bytes.
     */
    public Geometry convert2JTS(final Object object) {
        if (object == null) {
            return null;
        }
        // Only byte arrays are parsed; any other object type yields null.
        if (object instanceof byte[]) {

            byte[] ba = (byte[]) object;
            try {
                // A parse failure is printed and null is returned, so callers see the same result
                // as for a SQL NULL.
                return new MyWKBReader().read(ba);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return null;
        } else {
            return null;
        }
    }
}
