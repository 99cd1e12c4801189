/*
 * Supplies the Derby specifics of a JDBC driver: the embedded driver class and derby URL prefix, a
 * URL that creates the database when it is missing, CREATE TABLE text stripped of bare NULL
 * constraints, and table names uppercased before dropping.
 */
package com.daltevex.data.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.swing.table.TableModel;

public class DerbyDatabaseDriver extends JDBCDatabaseDriver {

    @Override
    public String getURL(final String host, final String database, final String username, final String password) {
        // The database name wins over the host; e.g. database mydb gives
        // jdbc:derby:mydb;create=true, so connecting creates it if absent.
        String url = "jdbc:" + getPrefix() + ":";
        if (database != null) {
            url += database;
            url += ";create=true";
        } else if (host != null) {
            // No host for an embedded database: getDatabases gives the database's location as host
            url += host;
        }
        return url;
    }

    /**
     * Derby takes no NULL constraint: nullable columns are left without one.
     */
    @Override
    public String createTable(final String tableName, final TableModel tableModel, final ResultSetMetaData resultSetMetaData, final ResultSet primaryKeys) throws SQLException {
        // The lookbehind and lookahead remove only a bare NULL ending a column, e.g. NAME
        // VARCHAR(20) NULL, becomes NAME VARCHAR(20), while NOT NULL stays.
        return super.createTable(tableName, tableModel, resultSetMetaData, primaryKeys).replaceAll("(?<!NOT) NULL(?=[,)])", "");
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
