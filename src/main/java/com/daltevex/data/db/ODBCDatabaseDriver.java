/*
 * Adapts the JDBC driver base class to the JDBC-ODBC bridge. URLs are built as "jdbc:odbc:"
 * followed by a data source name, and the host and credentials are ignored. Connecting and table
 * listing run through the base class. During those calls, DriverManager's log writer is swapped
 * for one that discards output and then put back. Data source names are gathered by running "reg
 * query" on the per-user and machine-wide ODBC.INI registry keys. A main method builds a URL,
 * connects, lists tables and runs a query against one named source.
 */
package com.daltevex.data.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * ODBC Driver.
 */
public class ODBCDatabaseDriver extends JDBCDatabaseDriver {

    /**
     * The anonymous stream's write ignores every byte, so anything DriverManager logs while this
     * writer is installed is dropped.
     */
    private PrintWriter discardingLogWriter = new PrintWriter(new OutputStream() {
        public void write(int b) throws IOException {

        }
    });

    public ODBCDatabaseDriver() {
    }

    /**
     * Checks for the same bridge class name that getClassName returns.
     */
    public static boolean exist() {
        return isClassAvailable("sun.jdbc.odbc.JdbcOdbcDriver");
    }

    public String getClassName() {
        return "sun.jdbc.odbc.JdbcOdbcDriver";
    }

    public String getPrefix() {
        return "odbc";
    }

    public String toString() {
        return "ODBC";
    }

    @Override
    public String getURL(String host, String databaseName, String user, String password) {
        // Example: databaseName "PostgreSQLTest" gives "jdbc:odbc:PostgreSQLTest", and null gives
        // just "jdbc:odbc:".
        String url = "jdbc:" + getPrefix() + ':';
        if (databaseName != null) {
            url += databaseName;
        }
        return url;
    }

    @Override
    public Connection getConnection(String url, String user, String password) throws SQLException {
        // The current writer is kept in pw so that it can be reinstalled once the base class has
        // returned the connection.
        final PrintWriter pw = DriverManager.getLogWriter();
        DriverManager.setLogWriter(discardingLogWriter);
        final Connection connection = super.getConnection(url, user, password);
        DriverManager.setLogWriter(pw);
        return connection;
    }

    @Override
    public Connection getConnection(String url, java.util.Properties info) throws SQLException {
        final PrintWriter pw = DriverManager.getLogWriter();
        DriverManager.setLogWriter(discardingLogWriter);
        final Connection connection = super.getConnection(url, info);
        DriverManager.setLogWriter(pw);
        return connection;
    }

    @Override
    public Iterable<String> getDatabases(String url, String user, String password) throws SQLException {
        // Per-user names come first, then machine-wide names; a name present under both keys
        // appears twice, since nothing removes duplicates.
        ArrayList<String> result = new ArrayList<String>();
        result.addAll(readRegistrySubkeys("HKEY_CURRENT_USER\\SOFTWARE\\ODBC\\ODBC.INI"));
        result.addAll(readRegistrySubkeys("HKEY_LOCAL_MACHINE\\SOFTWARE\\ODBC\\ODBC.INI"));
        return result;
    }

    // Lists the subkey names of a Windows registry key via "reg query".
    private List<String> readRegistrySubkeys(String keyName) {
        // Passing an argument array rather than one command string keeps the key path, spaces
        // included, as a single argument to reg.
        String[] command = new String[]{"reg", "query", keyName};
        List<String> result = new ArrayList<String>();
        try {
            final Process process = Runtime.getRuntime().exec(command);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String s = "";
                final String prefix = keyName + "\\";
                while ((s = reader.readLine()) != null) {
                    // Only lines containing the key path plus a backslash, that is subkey paths,
                    // are used; the part after the last backslash becomes the name, and a subkey
                    // named "ODBC Data Sources" is left out.
                    if (s.indexOf(prefix) != -1) {
                        // Example: the line "HKEY_CURRENT_USER\SOFTWARE\ODBC\ODBC.INI\MyDsn"
                        // yields "MyDsn".
                        final String name = s.substring(s.lastIndexOf("\\") + 1);
                        if (!"ODBC Data Sources".equals(name)) {
                            result.add(name);
                        }
                    }
                }
            } finally {
                // Runs whether or not reading fails, so the reg process is always ended.
                process.destroy();
            }
        } catch (IOException ex) {
            // On an IOException from exec or reading, the trace is printed and the names gathered
            // so far are returned, possibly none.
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    public Iterable<String> getTables(String url, String database, String username, String password) throws SQLException {
        final PrintWriter pw = DriverManager.getLogWriter();
        DriverManager.setLogWriter(discardingLogWriter);
        final Iterable<String> tables = super.getTables(url, database, username, password);
        DriverManager.setLogWriter(pw);
        return tables;
    }

    @Override
    public boolean isNetworkEnabled() {
        // Reports false, which matches getURL ignoring the host.
        return false;
    }

    public static void main(String[] args) {
        final ODBCDatabaseDriver driver = new ODBCDatabaseDriver();
        // The "localhost" argument has no effect, because getURL uses only the database name.
        final String url = driver.getURL("localhost", "PostgreSQLTest", null, null);


        try {
            System.err.println(url);
            final Connection con = driver.getConnection(url, null, null);
            System.err.println(con);
            final Iterable<String> tables = driver.getTables(url, "PostgreSQLTest", null, null);
            for (String table : tables) {
                System.out.println(table);
            }
            final PreparedStatement statement = con.prepareStatement("SELECT * FROM test");
            statement.executeQuery();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
