/*
 * Shared implementation for backends reached through a JDBC driver, where subclasses supply only
 * the driver class name and URL prefix and override what differs. Construction loads the driver
 * class, getURL builds "jdbc:<prefix>:" URLs, and the getConnection overloads open connections
 * through DriverManager. Metadata queries list schemas and tables, and two getColumnType overloads
 * map between SQL type codes, Java classes and SQL type names. createTable turns a table model
 * plus result-set metadata into DDL text, and dropTable drops a table only if metadata lists it.
 */
package com.daltevex.data.db;

import com.vividsolutions.jts.geom.Geometry;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.table.TableModel;

/**
 * Base class for database drivers backed by a JDBC driver.
 */
public abstract class JDBCDatabaseDriver implements DatabaseDriver {

    /**
     * getClassName is called from this constructor, so an override must not rely on subclass
     * instance fields, which are not yet assigned at this point.
     */
    JDBCDatabaseDriver() {
        try {
            // Loading the class lets a standard JDBC driver register itself with DriverManager;
            // any failure is only printed, and construction still completes.
            Class.forName(getClassName()).newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * When both user and password are non-null, the credentials are tried first and the URL alone
     * second. If both attempts fail, the first exception is rethrown rather than the second. If
     * either credential is null, only the URL is tried and its exception propagates.
     */
    public Connection getConnection(String url, String user, String password) throws SQLException {
        Connection connection = null;
        if (user != null && password != null) {
            try {
                connection = DriverManager.getConnection(url, user, password);
            } catch (SQLException e) {
                try {
                    connection = DriverManager.getConnection(url);
                } catch (SQLException e1) {
                    throw e;
                }
            }
        } else {
            connection = DriverManager.getConnection(url);
        }
        return connection;
    }

    /**
     * Same fallback as the credential overload, but the caller's Properties can carry extra
     * connection flags; MySQLDatabaseDriver uses this for its database listing.
     */
    public Connection getConnection(String url, Properties properties) throws SQLException {
        Connection connection = null;
        try {
            connection = DriverManager.getConnection(url, properties);
        } catch (SQLException e) {
            try {
                connection = DriverManager.getConnection(url);
            } catch (SQLException e1) {
                throw e;
            }
        }
        return connection;
    }

    /**
     * Delegates the java.sql.Types code from the metadata to JDBCTypes to get the Java class.
     */
    public Class getColumnType(ResultSetMetaData resultSetMetaData, int col) throws SQLException {
        return JDBCTypes.getType(resultSetMetaData.getColumnType(col));
    }

    /**
     * Reverse mapping used by createTable, from a model column class to an SQL type name.
     * Precision matters only for String, where 50 gives "varchar(50)" and 0 or less gives
     * "varchar". byte[] and Geometry both become "binary". Any other class, null included, throws
     * UnsupportedOperationException out of createTable.
     */
    public String getColumnType(final Class clazz, final int precision) {
        if (clazz == Boolean.class) {
            return "boolean";
        } else if (clazz == Short.class || clazz == Byte.class) {
            return "smallint";
        } else if (clazz == Integer.class) {
            return "int";
        } else if (clazz == Long.class) {
            return "bigint";
        } else if (clazz == Float.class) {
            return "real";
        } else if (clazz == Double.class) {
            return "double";
        } else if (clazz == BigDecimal.class) {
            return "decimal";
        } else if (clazz == String.class) {
            if (precision > 0) {
                return "varchar(" + precision + ")";
            }
            return "varchar";
        } else if (clazz == Date.class) {
            return "date";
        } else if (clazz == Timestamp.class) {
            return "timestamp";
        } else if (clazz == byte[].class) {
            return "binary";
        } else if (clazz == Geometry.class) {
            return "binary";
        }

        throw new UnsupportedOperationException("Unknown type " + clazz);
    }

    public Object getColumnValue(final ResultSet resultSet, final Class clazz, final int i) throws SQLException {
        Object value;
        if (clazz.equals(String.class)) {
            value = resultSet.getString(i);
        } else if (clazz.equals(Integer.class)) {
            value = resultSet.getInt(i);
        } else if (clazz.equals(Byte.class)) {
            value = resultSet.getByte(i);
        } else if (clazz.equals(Short.class)) {
            value = resultSet.getShort(i);
        } else if (clazz.equals(Long.class)) {
            value = resultSet.getLong(i);
        } else if (clazz.equals(Float.class)) {
            value = resultSet.getFloat(i);
        } else if (clazz.equals(Double.class)) {
            value = resultSet.getDouble(i);
        } else if (clazz.equals(BigDecimal.class)) {
            value = resultSet.getBigDecimal(i);
        } else if (clazz.equals(Boolean.class)) {
            value = resultSet.getBoolean(i);
        } else if (clazz.equals(Date.class)) {
            value = resultSet.getDate(i);
        } else if (clazz.equals(Timestamp.class)) {
            value = resultSet.getTimestamp(i);
        } else {
            // For an unmatched class the raw object is still returned; the message only records
            // the mismatch.
            value = resultSet.getObject(i);
            final Class cls = value != null ? value.getClass() : null;
            System.err.println("Unknown class " + clazz + " for value " + cls);
        }

        // Primitive getters such as getInt return 0 or false for SQL NULL, so wasNull is checked
        // after every read to turn those into null.
        if (resultSet.wasNull()) {
            value = null;
        }
        return value;
    }

    static boolean isClassAvailable(final String className) {
        try {
            // Passing false for initialize means the driver's static initializer does not run just
            // to test presence. Only ClassNotFoundException is caught here; DatabaseDriverFactory
            // catches NoClassDefFoundError around exist().
            final Class<?> exists = Class.forName(className, false, Thread.currentThread().getContextClassLoader());
            return exists != null;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public String getURL(final String host, final String database, final String username, final String password) {
        String url = "jdbc:" + getPrefix() + ":";
        if (host != null) {
            url += "//" + host;
        }
        if (database != null) {
            url += "/" + database;
        }
        return url;
    }

    public String getQuery(final String query) {
        return query + ";";
    }

    /**
     * Connects without a database in the URL and returns the first column of getSchemas. The
     * connection is closed by try-with-resources before the list is returned.
     */
    public Iterable<String> getDatabases(final String host, final String username, final String password) throws SQLException {
        try (Connection connection = getConnection(getURL(host, null, username, password), username, password)) {
            final List<String> databases = new ArrayList<String>();
            final ResultSet resultSet = connection.getMetaData().getSchemas();
            while (resultSet.next()) {
                databases.add(resultSet.getString(1));
            }

            return databases;
        }
    }

    /**
     * The database argument is ignored and url is used as given; both tables and views are listed.
     */
    public Iterable<String> getTables(final String url, final String database, final String username, final String password) throws SQLException {
        try (Connection connection = getConnection(url, username, password)) {
            return getTableNames(connection, new String[]{"TABLE", "VIEW"});
        }
    }

    private List<String> getTableNames(final Connection connection, final String[] types) throws SQLException {
        final List<String> tableNames = new ArrayList<String>();
        // Null catalog, schema and name pattern apply no filter, so equal table names in different
        // schemas appear more than once.
        try (ResultSet tables = connection.getMetaData().getTables(null, null, null, types)) {
            while (tables.next()) {
                String tableName = tables.getString("TABLE_NAME");
                tableNames.add(tableName);
            }
        }
        return tableNames;
    }

    /**
     * Walks the model's columns, taking name, precision, nullability and auto-increment from the
     * metadata at the 1-based index col + 1 and the type from the model's column class. For id
     * (Integer, no nulls, auto-increment) and name (String, precision 20, nullable) with primary
     * key id, the result is "CREATE TABLE t ( id int NOT NULL auto_increment,name varchar(20)
     * NULL,PRIMARY KEY(id))".
     */
    public String createTable(final String tableName, final TableModel tableModel, final ResultSetMetaData resultSetMetaData, final ResultSet primaryKeys) throws SQLException {
        final StringBuffer buffer = new StringBuffer();
        final StringBuffer pks = new StringBuffer();
        // This is a compliant DB; try to use standard SQL:
        buffer.append("CREATE TABLE ");
        buffer.append(tableName);
        buffer.append(" ( ");
        for (int col = 0; col < tableModel.getColumnCount(); col++) {
            final int dbCol = col + 1;
            if (dbCol != 1) {
                buffer.append(',');
            }
            buffer.append(resultSetMetaData.getColumnName(dbCol));
            buffer.append(' ');
            buffer.append(getColumnType(tableModel.getColumnClass(col), resultSetMetaData.getPrecision(dbCol)));
            // Only columnNoNulls yields NOT NULL; columnNullableUnknown falls into the NULL
            // branch.
            if (resultSetMetaData.isNullable(dbCol) == ResultSetMetaData.columnNoNulls) {
                buffer.append(" NOT NULL");
            } else {
                buffer.append(" NULL");
            }
            if (resultSetMetaData.isAutoIncrement(dbCol)) {
                buffer.append(" auto_increment");
            }
        }
        if (primaryKeys != null) {
            boolean first = true;
            // primaryKeys is read to its end here, in the order the result set gives. The PRIMARY
            // KEY clause is opened only when a first row exists, so an empty result adds nothing.
            while (primaryKeys.next()) {
                if (first) {
                    first = false;
                    buffer.append(',');
                    buffer.append("PRIMARY KEY(");
                } else {
                    buffer.append(",");
                }
                buffer.append(primaryKeys.getString("COLUMN_NAME"));
            }
            if (!first) {
                buffer.append(')');
            }
        }
        buffer.append(")");
        return buffer.toString();
    }

    @Override
    public void dropTable(Connection sqlConnection, String tableName) throws SQLException {
        // Views are excluded and the match is exact and case-sensitive, so an unlisted name makes
        // this method do nothing.
        List<String> tableNames = getTableNames(sqlConnection, new String[]{"TABLE"});
        if (tableNames.contains(tableName)) {
            try (PreparedStatement preparedStatement = sqlConnection.prepareStatement("DROP TABLE " + tableName)) {
                preparedStatement.execute();
            }
        }
    }

    /**
     * Driver class name loaded by the constructor.
     */
    protected abstract String getClassName();

    /**
     * Inserted into every URL after "jdbc:".
     */
    protected abstract String getPrefix();

    /**
     * The date text is placed between single quotes as given and is read with the pattern
     * yyyy-MM-dd.
     */
    public String generateParseDate(String date) {
        return "PARSEDATETIME('" + date + "', 'yyyy-MM-dd')";
    }

    public String generateIsNull(String column) {
        return column + " IS NULL";
    }

    /**
     * Default for JDBC backends; a subclass can override it.
     */
    @Override
    public boolean isNetworkEnabled() {
        return true;
    }
}
