/*
 * Defines what each database backend supplies to the rest of the program: JDBC URL building,
 * connections, listing databases and tables, and mapping result-set columns to Java classes and
 * values. It also covers generating CREATE TABLE text, dropping tables, and producing SQL
 * fragments for date parsing and null tests.
 */
package com.daltevex.data.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.swing.table.TableModel;

public interface DatabaseDriver {

    String getURL(final String host, final String database, final String username, final String password);

    String getQuery(final String query);

    Iterable<String> getDatabases(final String host, final String username, final String password) throws SQLException;

    Iterable<String> getTables(final String url, final String database, final String username, final String password) throws SQLException;

    /**
     * Column indexes are 1-based, as in JDBC; the class returned here is what callers pass as
     * clazz to getColumnValue for the same column.
     */
    Class getColumnType(final ResultSetMetaData resultSetMetaData, final int col) throws SQLException;

    Object getColumnValue(final ResultSet resultSet, final Class clazz, final int i) throws SQLException;

    String createTable(final String tableName, final TableModel tableModel, final ResultSetMetaData resultSetMetaData, final ResultSet primaryKeys) throws SQLException;

    void dropTable(final Connection connection, final String tableName) throws SQLException;

    Connection getConnection(String url, String user, String password) throws SQLException;

    String generateParseDate(String date);

    String generateIsNull(String column);

    /**
     * Returns {@code true} if the database driver requires network access.
     *
     * @return {@code true} if the database driver requires network access.
     */
    boolean isNetworkEnabled();
}
