/*
 * Connects to Microsoft SQL Server through the jTDS driver, using URLs with the prefix
 * jtds:sqlserver. DatabaseDriverFactory checks exist() before it constructs the driver. Unlike the
 * base class, databases are listed from catalogs rather than schemas, and only real tables are
 * listed, each qualified by its schema.
 */
package com.daltevex.data.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Microsoft SQL Server database driver via jTDS.
 */
public class JTDSSQLServerDatabaseDriver extends JDBCDatabaseDriver {

    /**
     * Called by DatabaseDriverFactory before construction, so the driver is only offered when the
     * jTDS class is present.
     */
    public static boolean exist() {
        return isClassAvailable("net.sourceforge.jtds.jdbc.Driver");
    }

    @Override
    public String getClassName() {
        return "net.sourceforge.jtds.jdbc.Driver";
    }

    @Override
    public String getPrefix() {
        return "jtds:sqlserver";
    }

    /**
     * Databases are read from getCatalogs, taking column 1 of each row.
     */
    @Override
    public Iterable<String> getDatabases(final String host, final String username, final String password) throws SQLException {
        try (Connection connection = getConnection(getURL(host, null, username, password), username, password)) {

            final List<String> databases = new ArrayList<String>();
            final ResultSet catalogs = connection.getMetaData().getCatalogs();
            while (catalogs.next()) {
                databases.add(catalogs.getString(1));
            }

            return databases;
        }
    }

    /**
     * The database argument is ignored. The "%" pattern matches every name, and views are left
     * out.
     */
    @Override
    public Iterable<String> getTables(final String url, final String database, final String username, final String password) throws SQLException {
        try (Connection connection = getConnection(url, username, password)) {

            final List<String> tableNames = new ArrayList<String>();

            final ResultSet results = connection.getMetaData().getTables(null, null, "%", new String[]{"TABLE"});
            while (results.next()) {
                String tableName = results.getString("TABLE_NAME");
                String schemaName = results.getString("TABLE_SCHEM");
                // A table Orders in schema dbo is returned as "dbo.Orders"; without a schema only
                // the bare name is kept.
                if (schemaName != null) {
                    tableName = schemaName + "." + tableName;
                }
                tableNames.add(tableName);
            }

            return tableNames;
        }
    }

    /**
     * DatabaseDriverFactory.get and find compare names against this exact string.
     */
    @Override
    public String toString() {
        return "Microsoft SQL Server (jTDS)";
    }

    @Override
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
}
