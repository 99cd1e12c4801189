package com.daltevex.data.db;

/**
 * Microsoft SQL Server database driver via Microsoft's JDBC driver. Databases are listed as catalogs and tables with
 * their schema, as with jTDS.
 */
public class SQLServerDatabaseDriver extends JTDSSQLServerDatabaseDriver {

    /**
     * True only when Microsoft's driver class can be loaded.
     */
    public static boolean exist() {
        return isClassAvailable("com.microsoft.sqlserver.jdbc.SQLServerDriver");
    }

    @Override
    public String getClassName() {
        return "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    }

    @Override
    public String getPrefix() {
        return "sqlserver";
    }

    /**
     * Returns jdbc:sqlserver://host;databaseName=database.
     */
    @Override
    public String getURL(final String host, final String database, final String username, final String password) {
        String url = "jdbc:" + getPrefix() + "://";
        if (host != null) {
            url += host;
        }
        if (database != null) {
            url += ";databaseName=" + database;
        }
        return url;
    }

    @Override
    public String toString() {
        return "Microsoft SQL Server";
    }
}
