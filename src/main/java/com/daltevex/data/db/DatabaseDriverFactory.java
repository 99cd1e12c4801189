package com.daltevex.data.db;

import java.util.ArrayList;
import java.util.List;

public class DatabaseDriverFactory {

    private static DatabaseDriver defaultDriver;

    private final static List<DatabaseDriver> drivers = new ArrayList<DatabaseDriver>();

    static {
        try {
            if (MySQLDatabaseDriver.exist()) {
                drivers.add(new MySQLDatabaseDriver());
            }
        } catch (NoClassDefFoundError e) {
            // Fatal exception loading configuration; MySQL not found.
        } catch (Throwable e) {
            // Unknown error
            e.printStackTrace();
        }
        try {
            if (OracleDatabaseDriver.exist()) {
                drivers.add(new OracleDatabaseDriver());
            }
        } catch (NoClassDefFoundError e) {
            // Fatal exception loading configuration; Oracle not found.
        } catch (Throwable e) {
            // Unknown error
            e.printStackTrace();
        }
        try {
            if (SQLServerDatabaseDriver.exist()) {
                drivers.add(new SQLServerDatabaseDriver());
            }
        } catch (NoClassDefFoundError e) {
            // Fatal exception loading configuration; SQL Server not found.
        } catch (Throwable e) {
            // Unknown error
            e.printStackTrace();
        }
        try {
            if (JTDSSQLServerDatabaseDriver.exist()) {
                drivers.add(new JTDSSQLServerDatabaseDriver());
            }
        } catch (NoClassDefFoundError e) {
            // Fatal exception loading configuration; SQL Server not found.
        } catch (Throwable e) {
            // Unknown error
            e.printStackTrace();
        }
        try {
            if (PostgreSQLDatabaseDriver.exist()) {
                drivers.add(new PostgreSQLDatabaseDriver());
            }
        } catch (NoClassDefFoundError e) {
            // Fatal exception loading configuration; PostgreSQL not found.
        } catch (Throwable e) {
            // Unknown error
            e.printStackTrace();
        }
        try {
            if (DB2DatabaseDriver.exist()) {
                drivers.add(new DB2DatabaseDriver());
            }
        } catch (NoClassDefFoundError e) {
            // Fatal exception loading configuration; DB2 not found.
        } catch (Throwable e) {
            // Unknown error
            e.printStackTrace();
        }
        try {
            if (MaxDBDatabaseDriver.exist()) {
                drivers.add(new MaxDBDatabaseDriver());
            }
        } catch (NoClassDefFoundError e) {
            // Fatal exception loading configuration; MaxDB not found.
        } catch (Throwable e) {
            // Unknown error
            e.printStackTrace();
        }
        try {
            if (PostGISDatabaseDriver.exist()) {
                drivers.add(new PostGISDatabaseDriver());
            }
        } catch (NoClassDefFoundError e) {
            // Fatal exception loading configuration; PostGIS not found.
        } catch (Throwable e) {
            // Unknown error
            e.printStackTrace();
        }
        try {
            if (DerbyDatabaseDriver.exist()) {
                drivers.add(new DerbyDatabaseDriver());
            }
        } catch (NoClassDefFoundError e) {
            // Fatal exception loading configuration; Derby not found.
        } catch (Throwable e) {
            // Unknown error
            e.printStackTrace();
        }
        try {
            if (H2DatabaseDriver.exist()) {
                drivers.add(new H2DatabaseDriver());
            }
        } catch (NoClassDefFoundError e) {
            // Fatal exception loading configuration; H2 not found.
        } catch (Throwable e) {
            // Unknown error
            e.printStackTrace();
        }
        try {
            if (HSQLDBDatabaseDriver.exist()) {
                drivers.add(new HSQLDBDatabaseDriver());
            }
        } catch (NoClassDefFoundError e) {
            // Fatal exception loading configuration; HSQLDB not found.
        } catch (Throwable e) {
            // Unknown error
            e.printStackTrace();
        }
        try {
            if (ODBCDatabaseDriver.exist()) {
                drivers.add(new ODBCDatabaseDriver());
            }
        } catch (NoClassDefFoundError e) {
            // Fatal exception loading configuration; ODBC not found.
        } catch (Throwable e) {
            // Unknown error
            e.printStackTrace();
        }
        if (drivers.size() > 0) {
            defaultDriver = drivers.get(0);
        } else {
            defaultDriver = null;
        }
    }

    public static DatabaseDriver getDefault() {
        return defaultDriver;
    }

    public static Iterable<DatabaseDriver> getDatabaseDrivers() {
        return drivers;
    }

    public static DatabaseDriver get(final String name) {
        for (final DatabaseDriver driver : drivers) {
            if (driver.toString().equals(name)) {
                return driver;
            }
        }

        return DatabaseDriverFactory.getDefault();
    }

    public static DatabaseDriver find(final String name) {
        for (final DatabaseDriver driver : drivers) {
            if (driver.toString().equals(name)) {
                return driver;
            }
        }

        return null;
    }
}
