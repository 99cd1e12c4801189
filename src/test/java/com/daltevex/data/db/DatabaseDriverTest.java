/*
 * Tests the database drivers: which drivers the factory lists, round trips through in-memory H2,
 * HSQLDB and Derby databases read into SimpleTableModel, the CREATE TABLE text a driver builds
 * from result-set metadata and primary keys, the JDBC URLs and query text each driver produces,
 * and how the MySQL and PostGIS drivers turn stored geometry values into JTS geometries. The
 * geometry test gives SimpleTableModel a ResultSet built as a dynamic proxy, so no server is
 * needed. The other tests open and close their own connections.
 */
package com.daltevex.data.db;

import com.daltevex.data.table.SimpleTableModel;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ByteOrderValues;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DatabaseDriverTest {

    /**
     * Copies an Iterable into a list so that driver listings can be checked with contains; the
     * session test also uses it to run each listing to its end before counting sessions.
     */
    private static <T> List<T> list(final Iterable<T> iterable) {
        final List<T> list = new ArrayList<T>();
        for (final T t : iterable) {
            list.add(t);
        }
        return list;
    }

    @Test
    public void factoryListsTheDriversWhoseClassesArePresent() {
        final List<String> names = new ArrayList<String>();
        for (final DatabaseDriver driver : DatabaseDriverFactory.getDatabaseDrivers()) {
            names.add(driver.toString());
        }
        // The names are compared in order, so adding, removing or reordering a driver in the
        // factory breaks this assertion.
        assertEquals(Arrays.asList("MySQL", "Microsoft SQL Server (jTDS)", "PostgreSQL", "PostGIS", "Derby", "H2", "HSQLDB"), names);
        // find returns null for a name it does not list, while get falls back to a driver, here
        // MySQL, for the unlisted DB2 name.
        assertNull(DatabaseDriverFactory.find("Oracle"));
        assertEquals("MySQL", DatabaseDriverFactory.get("DB2").toString());
    }

    @Test
    public void embeddedDatabases() throws Exception {
        // Each pair is a driver name and the location passed to getURL as the database; the host
        // argument is null for these embedded drivers.
        final String[][] databases = {{"H2", "mem:test"}, {"HSQLDB", "mem:test"}, {"Derby", "memory:test"}};
        for (final String[] database : databases) {
            final DatabaseDriver driver = DatabaseDriverFactory.find(database[0]);
            final String url = driver.getURL(null, database[1], "sa", "");
            final Connection connection = driver.getConnection(url, "sa", "");
            final Statement statement = connection.createStatement();
            statement.execute("CREATE TABLE T (ID INT NOT NULL PRIMARY KEY, NAME VARCHAR(20), X DOUBLE, D DATE, S SMALLINT, TS TIMESTAMP, B BOOLEAN)");
            // Row 1 fills every column and row 2 has only the key, so in row 2 column 0 is 2 and
            // every other value is null.
            statement.execute("INSERT INTO T VALUES (1, 'a', 1.5, '2020-01-02', 3, '2020-01-02 03:04:05', TRUE), (2, NULL, NULL, NULL, NULL, NULL, NULL)");

            final SimpleTableModel model = new SimpleTableModel(driver, statement.executeQuery("SELECT * FROM T ORDER BY ID"));
            // Expected class and row-1 value per column: SMALLINT must come back as Short and DATE
            // as java.sql.Date, so the model must keep the JDBC types rather than widen them.
            final Class[] classes = {Integer.class, String.class, Double.class, Date.class, Short.class, Timestamp.class, Boolean.class};
            final Object[] values = {1, "a", 1.5, Date.valueOf("2020-01-02"), (short) 3, Timestamp.valueOf("2020-01-02 03:04:05"), true};
            assertEquals(database[0], 2, model.getRowCount());
            assertEquals("NAME", model.getColumnName(1));
            for (int column = 0; column < classes.length; column++) {
                assertEquals(database[0], classes[column], model.getColumnClass(column));
                assertEquals(database[0], values[column], model.getValueAt(0, column));
                // The NULLs of row 2 must reach the model as null, not as zero or false.
                assertEquals(column == 0 ? 2 : null, model.getValueAt(1, column));
            }

            // the database's location stands for the host of an embedded database
            assertTrue(database[0], list(driver.getDatabases(database[1], "sa", "")).contains(connection.getSchema()));
            assertTrue(list(driver.getTables(url, null, "sa", "")).contains("T"));

            final ResultSet resultSet = statement.executeQuery("SELECT ID, NAME, X, D, B FROM T");
            // createTable receives the model, the result-set metadata and the source table's
            // primary keys, and returns DDL text for COPY with the five selected columns; the test
            // runs that text on the same connection.
            final String create = driver.createTable("COPY", new SimpleTableModel(driver, resultSet), resultSet.getMetaData(), connection.getMetaData().getPrimaryKeys(null, null, "T"));
            statement.execute(create);
            assertTrue(database[0], list(driver.getTables(url, null, "sa", "")).contains("COPY"));
            // Passing the name in lower case means dropTable must still reach the table that
            // getTables lists as COPY.
            driver.dropTable(connection, "copy");
            assertFalse(database[0], list(driver.getTables(url, null, "sa", "")).contains("COPY"));
            connection.close();
        }
    }

    @Test
    public void listingDatabasesAndTablesClosesItsConnections() throws Exception {
        final DatabaseDriver driver = DatabaseDriverFactory.find("H2");
        // This connection keeps the in-memory database alive and is the one session that should
        // remain once the driver's own listing calls finish.
        final Connection connection = driver.getConnection("jdbc:h2:mem:sessions", "sa", "");
        list(driver.getDatabases("mem:sessions", "sa", ""));
        list(driver.getTables("jdbc:h2:mem:sessions", null, "sa", ""));
        final ResultSet sessions = connection.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
        sessions.next();
        // A count above 1 would mean getDatabases or getTables left a session open.
        assertEquals(1, sessions.getInt(1));
        connection.close();
    }

    @Test
    public void postgreSQLTablesTakeAnIdentityForAnAutoIncrement() throws Exception {
        // Plain H2 supplies an identity column for the PostgreSQL driver to translate; no
        // PostgreSQL server is involved.
        final Connection connection = DriverManager.getConnection("jdbc:h2:mem:identity");
        final Statement statement = connection.createStatement();
        statement.execute("CREATE TABLE T (ID INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, S SMALLINT, TS TIMESTAMP)");
        final ResultSet resultSet = statement.executeQuery("SELECT * FROM T");
        final DatabaseDriver driver = new PostgreSQLDatabaseDriver();
        // The identity column keeps NOT NULL and gains GENERATED BY DEFAULT AS IDENTITY, the other
        // columns become NULL with lower-case type names, and the key from getPrimaryKeys becomes
        // PRIMARY KEY(ID); the text is compared exactly, spacing included.
        assertEquals("CREATE TABLE COPY ( ID int NOT NULL GENERATED BY DEFAULT AS IDENTITY,S smallint NULL,TS timestamp NULL,PRIMARY KEY(ID))",
                driver.createTable("COPY", new SimpleTableModel(driver, resultSet), resultSet.getMetaData(), connection.getMetaData().getPrimaryKeys(null, null, "T")));
        connection.close();
    }

    @Test
    public void urlsAndQueries() {
        // Each case is driver, host, database and expected URL; user and password are the same for
        // all and appear in no expected URL, and a null host or database shows which part each
        // driver drops.
        final Object[][] cases = {
                {new OracleDatabaseDriver(), "db:1521:XE", "HR", "jdbc:oracle:thin:@db:1521:XE"},
                {new SQLServerDatabaseDriver(), "db:1433", "sales", "jdbc:sqlserver://db:1433;databaseName=sales"},
                {new SQLServerDatabaseDriver(), "db", null, "jdbc:sqlserver://db"},
                {new JTDSSQLServerDatabaseDriver(), "db", "sales", "jdbc:jtds:sqlserver://db/sales"},
                {new PostgreSQLDatabaseDriver(), "db:5432", "sales", "jdbc:postgresql://db:5432/sales"},
                {new PostGISDatabaseDriver(), null, "sales", "jdbc:postgresql:sales"},
                {new DB2DatabaseDriver(), "db:50000/SAMPLE", "HR", "jdbc:db2://db:50000/SAMPLE"},
                {new MaxDBDatabaseDriver(), "db/MAXDB", "HR", "jdbc:sapdb://db/MAXDB"},
                {new MySQLDatabaseDriver(), "db", "sales", "jdbc:mysql://db/sales"},
                {new DerbyDatabaseDriver(), null, "memory:x", "jdbc:derby:memory:x;create=true"},
                {new H2DatabaseDriver(), "mem:x", null, "jdbc:h2:mem:x"},
        };
        for (final Object[] c : cases) {
            assertEquals(c[3], ((DatabaseDriver) c[0]).getURL((String) c[1], (String) c[2], "user", "password"));
        }
        assertEquals("SELECT 1", new OracleDatabaseDriver().getQuery("SELECT 1"));
        // getQuery leaves the Oracle text unchanged but appends a semicolon for PostgreSQL.
        assertEquals("SELECT 1;", new PostgreSQLDatabaseDriver().getQuery("SELECT 1"));
    }

    // A result set of one geometry column (type name as the server reports it) holding one value
    private static ResultSet geometryResultSet(final String typeName, final Object value) {
        // The cursor lives in an array so the lambda can change it; next answers true once and
        // then false, giving exactly one row.
        final int[] row = {0};
        final InvocationHandler handler = (proxy, method, arguments) -> {
            switch (method.getName()) {
                // The same proxy also implements ResultSetMetaData, so getMetaData returns the
                // proxy itself.
                case "getMetaData": return proxy;
                case "getColumnCount": return 1;
                case "getColumnName": return "SHAPE";
                case "getColumnTypeName": return typeName;
                case "next": return row[0]++ == 0;
                // getObject and getString both give the value, whatever column is asked for.
                case "getObject": case "getString": return value;
                // Every other call returns false when it returns boolean, so wasNull reports
                // false, and null otherwise.
                default: return method.getReturnType() == boolean.class ? false : null;
            }
        };
        // Listing both interfaces lets one handler serve the result set and its metadata.
        return (ResultSet) Proxy.newProxyInstance(DatabaseDriverTest.class.getClassLoader(), new Class[]{ResultSet.class, ResultSetMetaData.class}, handler);
    }

    @Test
    public void geometriesOfMySQLAndPostGIS() throws Exception {
        final Geometry point = new WKTReader().read("POINT (1 2)");
        point.setSRID(4326);
        // The default writer gives big-endian WKB without the SRID.
        final byte[] wkb = new WKBWriter().write(point);
        // The MySQL form is four bytes of SRID followed by standard WKB, so the array is four
        // bytes longer, the WKB is copied in at offset 4, and bytes 2 and 3 stay zero.
        final byte[] mysql = new byte[wkb.length + 4];
        mysql[0] = (byte) 0xE6; // 4326, little-endian
        mysql[1] = 0x10;
        System.arraycopy(wkb, 0, mysql, 4, wkb.length);
        // PostGIS values arrive as hex text of extended WKB, written little-endian with the SRID
        // embedded because the third constructor argument is true.
        final String ewkb = WKBWriter.toHex(new WKBWriter(2, ByteOrderValues.LITTLE_ENDIAN, true).write(point));

        final Object[][] cases = {{new MySQLDatabaseDriver(), "GEOMETRY", mysql}, {new PostGISDatabaseDriver(), "geometry", ewkb}};
        for (final Object[] c : cases) {
            final SimpleTableModel model = new SimpleTableModel((DatabaseDriver) c[0], geometryResultSet((String) c[1], c[2]));
            assertEquals(Geometry.class, model.getColumnClass(0));
            final Geometry geometry = (Geometry) model.getValueAt(0, 0);
            // equalsExact compares the coordinates only, so the SRID taken from the stored value
            // is checked on its own.
            assertTrue(point.equalsExact(geometry));
            assertEquals(4326, geometry.getSRID());
            // A null column value must give a null cell rather than a conversion error.
            assertNull(new SimpleTableModel((DatabaseDriver) c[0], geometryResultSet((String) c[1], null)).getValueAt(0, 0));
        }
        // Three bytes are too short to hold the four-byte SRID plus WKB, and convert2JTS returns
        // null for them instead of throwing.
        assertNull(new MySQLDatabaseDriver().convert2JTS(new byte[3]));
    }
}
