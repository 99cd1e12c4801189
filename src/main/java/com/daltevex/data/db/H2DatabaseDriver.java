/*
 * Adapts the JDBC driver to embedded H2: VARBINARY columns are read as JTS geometries decoded from
 * well-known binary, URLs name the database directly, and CREATE TABLE text is built from a table
 * model plus the source result set's metadata. getColumnType marks a column as Geometry and
 * getColumnValue then decodes its bytes, so the two must agree on the class.
 */
package com.daltevex.data.db;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKBReader;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.swing.table.TableModel;

/**
 * Database driver for H2.
 */
public class H2DatabaseDriver extends JDBCDatabaseDriver {

    @Override
    public Class getColumnType(final ResultSetMetaData resultSetMetaData, final int col) throws SQLException {
        // Every VARBINARY column is taken as geometry, so plain binary data in such a column is
        // also parsed as WKB.
        if ("VARBINARY".equals(resultSetMetaData.getColumnTypeName(col))) {
            return Geometry.class;
        } else {
            return super.getColumnType(resultSetMetaData, col);
        }
    }

    @Override
    public Object getColumnValue(final ResultSet resultSet, final Class clazz, final int i) throws SQLException {
        if (clazz == Geometry.class) {
            try {
                byte [] wkb = resultSet.getBytes(i);
                // An SQL NULL yields null rather than reaching the reader.
                if (wkb == null) {
                    return null;
                }
                WKBReader wkbReader = new WKBReader();
                return wkbReader.read(wkb);
            } catch (ParseException e) {
                // Unparseable bytes are printed and the cell becomes null instead of failing the
                // whole read.
                e.printStackTrace();
                return null;
            }
        } else {
            return super.getColumnValue(resultSet, clazz, i);
        }
    }

    @Override
    public String getURL(final String host, final String database, final String username, final String password) {
        String url = "jdbc:" + getPrefix() + ":";
        // Unlike Derby no create flag is added; e.g. database ~/test gives jdbc:h2:~/test.
        if (database != null) {
            url += database;
        } else if (host != null) {
            // No host for an embedded database: getDatabases gives the database's location as host
            url += host;
        }
        return url;
    }

    @Override
    public String createTable(String tableName, final TableModel tableModel, final ResultSetMetaData resultSetMetaData, final ResultSet primaryKeys) throws SQLException {
        StringBuffer buffer = new StringBuffer();
        StringBuffer pks = new StringBuffer();
        // This is a compliant DB; try to use standard SQL:
        buffer.append("CREATE TABLE ");
        buffer.append(tableName);
        buffer.append(" ( ");
        // Columns are walked by the table model's count while names and precision come from
        // metadata at col + 1, so the model's columns must match the result set's in order and
        // number.
        for (int col = 0; col < tableModel.getColumnCount(); col++) {
            final int dbCol = col + 1;
            if (dbCol != 1) {
                buffer.append(',');
            }

            // Reserved words are quoted; dots become underscores
            String columnName = resultSetMetaData.getColumnName(dbCol);
            // Only these five names are quoted; e.g. group becomes "group", while a.b becomes a_b.
            if (columnName.equalsIgnoreCase("location") || columnName.equalsIgnoreCase("case")
                    || columnName.equalsIgnoreCase("group") || columnName.equalsIgnoreCase("check")
                    || columnName.equalsIgnoreCase("comment")
                    ) {
                columnName = "\"" + columnName.replace('.', '_') + "\"";
            } else {
                columnName = columnName.replace('.', '_');
            }

            buffer.append(columnName);
            buffer.append(' ');
            // The SQL type comes from the model's Java class plus the source precision; the
            // statement lists names and types only, with no NULL or key constraints.
            buffer.append(getColumnType(tableModel.getColumnClass(col), resultSetMetaData.getPrecision(dbCol)));
        }
        buffer.append(")");

        return buffer.toString();
    }

    @Override
    public void dropTable(Connection sqlConnection, String tableName) throws SQLException {
        super.dropTable(sqlConnection, tableName.toUpperCase());
    }

    public static boolean exist() {
        return JDBCDatabaseDriver.isClassAvailable("org.h2.Driver");
    }

    @Override
    public String getClassName() {
        return "org.h2.Driver";
    }

    @Override
    public String getPrefix() {
        return "h2";
    }

    @Override
    public String toString() {
        return "H2";
    }
}
