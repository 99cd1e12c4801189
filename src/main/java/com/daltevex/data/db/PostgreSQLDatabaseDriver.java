package com.daltevex.data.db;

import com.vividsolutions.jts.geom.Geometry;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;


/**
 * Database driver for PostgreSQL. The databases are the catalogs of the server; the tables are named with their schema.
 */
public class PostgreSQLDatabaseDriver extends JDBCDatabaseDriver {

    public static boolean exist() {
        return isClassAvailable("org.postgresql.Driver");
    }

    @Override
    public String getClassName() {
        return "org.postgresql.Driver";
    }

    @Override
    public String getPrefix() {
        return "postgresql";
    }

    /**
     * Returns jdbc:postgresql://host/database, or jdbc:postgresql:database on the local host.
     */
    @Override
    public String getURL(final String host, final String database, final String username, final String password) {
        String url = "jdbc:" + getPrefix() + ":";
        if (host != null) {
            url += "//" + host + "/";
        }
        if (database != null) {
            url += database;
        }
        return url;
    }

    /**
     * Lists the databases through the maintenance database "postgres", which every server has: without a database the
     * server would connect to the database named after the user.
     */
    @Override
    public Iterable<String> getDatabases(final String host, final String username, final String password) throws SQLException {
        final Connection connection = getConnection(getURL(host, "postgres", username, password), username, password);
        final List<String> databases = new ArrayList<String>();
        final ResultSet catalogs = connection.getMetaData().getCatalogs();
        while (catalogs.next()) {
            databases.add(catalogs.getString(1));
        }
        connection.close();
        return databases;
    }

    @Override
    public Iterable<String> getTables(final String url, final String database, final String username, final String password) throws SQLException {
        final Connection connection = getConnection(url, username, password);
        final List<String> tableNames = new ArrayList<String>();
        final ResultSet results = connection.getMetaData().getTables(null, null, "%", new String[]{"TABLE", "VIEW"});
        while (results.next()) {
            tableNames.add(results.getString("TABLE_SCHEM") + "." + results.getString("TABLE_NAME"));
        }
        connection.close();
        return tableNames;
    }

    @Override
    public String getColumnType(final Class clazz, final int precision) {
        if (clazz == Double.class) {
            return "double precision";
        } else if (clazz == byte[].class || clazz == Geometry.class) {
            return "bytea";
        }
        return super.getColumnType(clazz, precision);
    }

    /**
     * PostgreSQL folds unquoted names to lower case.
     */
    @Override
    public void dropTable(final Connection sqlConnection, final String tableName) throws SQLException {
        super.dropTable(sqlConnection, tableName.toLowerCase());
    }

    @Override
    public String toString() {
        return "PostgreSQL";
    }
}
