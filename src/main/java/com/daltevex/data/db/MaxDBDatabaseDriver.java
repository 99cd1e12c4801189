package com.daltevex.data.db;

/**
 * Database driver for SAP MaxDB. The host names the server and its database, as the URL takes it after the "//"
 * (host:port/DBNAME); as with Oracle, the databases are the schemas.
 */
public class MaxDBDatabaseDriver extends OracleDatabaseDriver {

    public static boolean exist() {
        return isClassAvailable("com.sap.dbtech.jdbc.DriverSapDB");
    }

    @Override
    public String getClassName() {
        return "com.sap.dbtech.jdbc.DriverSapDB";
    }

    @Override
    public String getPrefix() {
        return "sapdb";
    }

    @Override
    public String getURL(final String host, final String database, final String username, final String password) {
        return "jdbc:" + getPrefix() + "://" + (host != null ? host : "");
    }

    @Override
    public String getQuery(final String query) {
        return query + ";";
    }

    @Override
    public String toString() {
        return "MaxDB";
    }
}
