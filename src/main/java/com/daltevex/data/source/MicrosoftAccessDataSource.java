/*
 * Loads the first table of an Access database into a SimpleTableModel. A file source is opened in
 * place, while a URL source is first copied into a temporary file. The rows are read into object
 * arrays, then each column gets its name and a class taken from its values, and the database is
 * closed even when reading fails.
 */
package com.daltevex.data.source;

import com.daltevex.data.table.SimpleTableModel;
import com.healthmarketscience.jackcess.Column;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.DateTimeType;
import com.healthmarketscience.jackcess.Row;
import com.healthmarketscience.jackcess.Table;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * Data source reading the first user table of a Microsoft Access database (.mdb, .accdb). A database given by URL is
 * copied to a temporary file first. Dates are read as Date.
 */
public class MicrosoftAccessDataSource extends FileURLDataSource {

    public MicrosoftAccessDataSource(final File file) {
        super(file);
    }

    public MicrosoftAccessDataSource(final URL url) {
        super(url);
    }

    public String getType() {
        return "MicrosoftAccess";
    }

    public TableModel load(final Component contentPane) throws IOException, SQLException {
        File databaseFile = file;
        if (databaseFile == null) {
            final String path = url.getPath();
            // The suffix is kept only when the last dot lies after the last slash:
            // "/data/sales.accdb" gives ".accdb", while "/v1.2/data" gives null, for which
            // createTempFile uses ".tmp".
            final String suffix = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.substring(path.lastIndexOf('.')) : null;
            databaseFile = File.createTempFile("database", suffix);
            // The copy is removed only when the virtual machine exits, not when load returns.
            databaseFile.deleteOnExit();
            final BufferedInputStream bis = openMonitoredStream(checkContentPane(contentPane));
            try {
                // REPLACE_EXISTING is needed because createTempFile has already created the empty
                // file, and a plain copy would refuse to overwrite it.
                Files.copy(bis, databaseFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } finally {
                bis.close();
            }
        }
        final Database database = new DatabaseBuilder(databaseFile).setReadOnly(true).open();
        try {
            // A database without user tables yields null rather than an empty model, and the
            // finally block still closes it.
            if (database.getTableNames().isEmpty()) {
                return null;
            }
            // This is set before any row is read, so that date columns come back as Date values.
            database.setDateTimeType(DateTimeType.DATE);
            final Table table = database.getTable(database.getTableNames().iterator().next());
            final List<? extends Column> columns = table.getColumns();
            final String[] columnNames = new String[columns.size()];
            final Class[] columnClasses = new Class[columns.size()];
            final List<Object[]> rows = new ArrayList<Object[]>();
            for (Row row : table) {
                final Object[] rowValues = new Object[columnNames.length];
                for (int j = 0; j < columnNames.length; j++) {
                    final Object value = row.get(columns.get(j).getName());
                    // Each Date is rebuilt from its milliseconds, so the column class found below
                    // is Date itself.
                    rowValues[j] = value instanceof Date ? new Date(((Date) value).getTime()) : value;
                }
                rows.add(rowValues);
            }
            final Object[][] values = rows.toArray(new Object[rows.size()][]);
            // Each column holds values of one class: the class of its first value
            for (int j = 0; j < columnNames.length; j++) {
                columnNames[j] = columns.get(j).getName();
                columnClasses[j] = Object.class;
                // The search stops at the first non-null value. A column that is null in every
                // row, or a table with no rows, keeps Object.
                for (int i = 0; i < values.length && columnClasses[j] == Object.class; i++) {
                    if (values[i][j] != null) {
                        columnClasses[j] = values[i][j].getClass();
                    }
                }
            }
            return new SimpleTableModel(columnNames, columnClasses, values);
        } finally {
            database.close();
        }
    }
}
