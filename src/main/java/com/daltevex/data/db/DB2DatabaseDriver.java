package com.daltevex.data.db;

/**
 * Database driver for IBM DB2 (JCC type 4 driver). The host names the server and its database, as the URL takes it after the "//"
 * (host:port/DBNAME); as with Oracle, the databases are the schemas and a statement ends without ';'.
 */
public class DB2DatabaseDriver extends OracleDatabaseDriver {

    /**
     * True only when the JCC driver class can be loaded.
     */
    public static boolean exist() {
        return isClassAvailable("com.ibm.db2.jcc.DB2Driver");
    }

    @Override
    public String getClassName() {
        return "com.ibm.db2.jcc.DB2Driver";
    }

    @Override
    public String getPrefix() {
        return "db2";
    }

    @Override
    public String getURL(final String host, final String database, final String username, final String password) {
        return "jdbc:" + getPrefix() + "://" + (host != null ? host : "");
    }

    @Override
    public String toString() {
        return "DB2";
    }
}
