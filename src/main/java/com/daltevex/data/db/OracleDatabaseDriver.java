package com.daltevex.data.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Database driver for Oracle (thin driver). The host names the server and its instance, as the thin driver takes it
 * after the '@' (host, host:port:SID or //host:port/service); the databases are the schemas, listed by
 * {@link #getDatabases}, and a database given to {@link #getTables} restricts the tables to that schema.
 */
public class OracleDatabaseDriver extends JDBCDatabaseDriver {

    public static boolean exist() {
        return isClassAvailable("oracle.jdbc.OracleDriver");
    }

    @Override
    public String getClassName() {
        return "oracle.jdbc.OracleDriver";
    }

    @Override
    public String getPrefix() {
        return "oracle:thin";
    }

    @Override
    public String getURL(final String host, final String database, final String username, final String password) {
        // Only the host goes into the URL: "srv:1521:ORCL" gives
        // "jdbc:oracle:thin:@srv:1521:ORCL". The database, user and password are not used.
        return "jdbc:" + getPrefix() + ":@" + (host != null ? host : "");
    }

    /**
     * Oracle refuses a statement ending with ';'.
     */
    @Override
    public String getQuery(final String query) {
        return query;
    }

    @Override
    public Iterable<String> getTables(final String url, final String database, final String username, final String password) throws SQLException {
        try (Connection connection = getConnection(url, username, password)) {
            final List<String> tableNames = new ArrayList<String>();
            // The database is the schema pattern; null lists the tables and views of every schema.
            final ResultSet results = connection.getMetaData().getTables(null, database, "%", new String[]{"TABLE", "VIEW"});
            while (results.next()) {
                // Names are qualified by schema, e.g. "HR.EMPLOYEES", since one table name may
                // occur in several schemas.
                tableNames.add(results.getString("TABLE_SCHEM") + "." + results.getString("TABLE_NAME"));
            }
            return tableNames;
        }
    }

    @Override
    public void dropTable(final Connection sqlConnection, final String tableName) throws SQLException {
        // Upper-cased first, as Oracle stores unquoted names in upper case.
        super.dropTable(sqlConnection, tableName.toUpperCase());
    }

    @Override
    public String toString() {
        return "Oracle";
    }
}
