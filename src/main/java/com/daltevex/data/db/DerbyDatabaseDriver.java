package com.daltevex.data.db;

import java.sql.Connection;
import java.sql.SQLException;

public class DerbyDatabaseDriver extends JDBCDatabaseDriver {

    @Override
    public String getURL(final String host, final String database, final String username, final String password) {
        String url = "jdbc:" + getPrefix() + ":";
        if (database != null) {
            url += database;
            url += ";create=true";
        }
        return url;
    }

    @Override
    public void dropTable(Connection sqlConnection, String tableName) throws SQLException {
        super.dropTable(sqlConnection, tableName.toUpperCase());
    }

    public static boolean exist() {
        return JDBCDatabaseDriver.isClassAvailable("org.apache.derby.jdbc.EmbeddedDriver");
    }

    @Override
    public String getClassName() {
        return "org.apache.derby.jdbc.EmbeddedDriver";
    }

    @Override
    public String getPrefix() {
        return "derby";
    }

    @Override
    public String toString() {
        return "Derby";
    }
}
