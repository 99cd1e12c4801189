/*
 * Holds a table as a row-major cell array plus parallel arrays of column names and classes, filled
 * from another table model, several stacked models, a JDBC result set, a DataReader or a
 * converter. Several constructors intern cells through deduplicate so equal values share one
 * object, then may run detectColumnTypes. That method tries each column as number, date, URL, WKT
 * geometry and compressed binary, and rewrites cells and class together for the first type that
 * fits. writeExternal stores a presence matrix, then each column's non-null cells in a
 * class-specific encoding, which readExternal reads back in the same order.
 */
package com.daltevex.data.table;

import com.daltevex.data.db.DatabaseDriver;
import com.daltevex.data.db.JDBCTypes;
import com.daltevex.data.reader.DataReader;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKBWriter;
import com.vividsolutions.jts.io.WKTReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.DataFormatException;

import javax.imageio.ImageIO;
import javax.swing.table.TableModel;

/**
 * Neither setValueAt nor convert checks a cell against its column class, yet writeExternal casts
 * cells of wrapper columns to that exact wrapper, so callers must keep each such cell of that type
 * or null.
 */
public class SimpleTableModel extends AbstractTableModel implements Externalizable {
    static final long serialVersionUID = -3175316423606085277L;
    /**
     * Indexed values[row][column], and its length is the row count; every row built by the
     * constructors here has one slot per column name.
     */
    private Object[][] values;
    /**
     * Its length defines getColumnCount; a null entry is written out as an empty string by
     * writeExternal.
     */
    private String[] columnNames;
    /**
     * Parallel to columnNames; the class chosen here selects the encoding in writeExternal and
     * readExternal and is rewritten by each convertTo method and by convert.
     */
    private Class[] columnClasses;

    /**
     * Public no-argument constructor needed by Externalizable; all three arrays stay null, so the
     * accessors throw until readExternal fills them.
     */
    public SimpleTableModel() {
    }

    /**
     * Adopts the given arrays by reference, so later changes made through either side are seen by
     * the other; the caller must keep values row-major with one entry per column.
     */
    public SimpleTableModel(String[] columnNames, Class[] columnClasses, Object[][] values) {
        this.columnNames = columnNames;
        this.columnClasses = columnClasses;
        this.values = values;
    }

    /**
     * Copies without type detection, unlike the single-argument DataReader constructor, whose
     * default turns it on.
     */
    public SimpleTableModel(final TableModel tableModel) {
        this(tableModel, false);
    }

    /**
     * Copies names, classes and cell references column by column from the source model, then
     * optionally re-infers types from the copied values.
     */
    public SimpleTableModel(final TableModel tableModel, final boolean autodetect) {
        // Interning pool shared by every cell of this copy, so an equal value in two different
        // columns also resolves to one instance.
        final Map<Object, Object> map = new HashMap<Object, Object>();
        columnNames = new String[tableModel.getColumnCount()];
        columnClasses = new Class[tableModel.getColumnCount()];
        values = new Object[tableModel.getRowCount()][tableModel.getColumnCount()];
        for (int j = 0; j < tableModel.getColumnCount(); j++) {
            columnNames[j] = tableModel.getColumnName(j);
            columnClasses[j] = tableModel.getColumnClass(j);
            // Cells either keep the source reference or, in the else branch, go through
            // deduplicate so equal values collapse to the first instance seen.
            if (columnClasses[j] != null && (columnClasses[j] != Float.class || columnClasses[j] != Double.class)) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    values[i][j] = tableModel.getValueAt(i, j);
                }
            } else {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    values[i][j] = deduplicate(map, tableModel.getValueAt(i, j));
                }
            }
        }
        // Detection runs only after the whole copy, so each column is judged on all of its rows.
        if (autodetect) {
            detectColumnTypes();
        }
    }

    /**
     * Stacks the rows of every model in argument order, taking names and classes only from the
     * first. At least one model is required, since tableModels[0] is read directly, and each later
     * model is copied into the first model's column width.
     */
    public SimpleTableModel(final boolean autodetect, final TableModel... tableModels) {
        final Map<Object, Object> map = new HashMap<Object, Object>();
        TableModel firstTableModel = tableModels[0];
        // Summing first sizes the array once; e.g. models with 3 and 4 rows give 7 rows, and the
        // second model's rows start at index 3.
        int rowCount = 0;
        for (final TableModel tableModel : tableModels) {
            rowCount += tableModel.getRowCount();
        }

        columnNames = new String[firstTableModel.getColumnCount()];
        columnClasses = new Class[firstTableModel.getColumnCount()];
        values = new Object[rowCount][firstTableModel.getColumnCount()];
        for (int j = 0; j < firstTableModel.getColumnCount(); j++) {
            columnNames[j] = firstTableModel.getColumnName(j);
            columnClasses[j] = firstTableModel.getColumnClass(j);
        }

        int destinationRow = 0;
        for (final TableModel tableModel : tableModels) {
            // The classes tested here are the first model's, even while copying a later model.
            for (int j = 0; j < tableModel.getColumnCount(); j++) {
                if (columnClasses[j] != null && (columnClasses[j] != Float.class || columnClasses[j] != Double.class)) {
                    for (int i = 0; i < tableModel.getRowCount(); i++) {
                        values[destinationRow + i][j] = tableModel.getValueAt(i, j);
                    }
                } else {
                    for (int i = 0; i < tableModel.getRowCount(); i++) {
                        values[destinationRow + i][j] = deduplicate(map, tableModel.getValueAt(i, j));
                    }
                }
            }
            // Offsets the next model so its rows land directly below the rows just copied.
            destinationRow += tableModel.getRowCount();
        }
        if (autodetect) {
            detectColumnTypes();
        }
    }

    /**
     * Builds the table from the rows the result set still has, advancing the cursor to its end.
     * Column classes and cell reads go to the driver when one is given; otherwise classes come
     * from JDBCTypes and each cell is read with the getter matching its class.
     */
    public SimpleTableModel(final DatabaseDriver driver, final ResultSet resultSet) throws SQLException {
        final Map<Object, Object> map = new HashMap<Object, Object>();
        // JDBC columns are 1-based while the arrays are 0-based, hence the i-1 offsets throughout.
        final ResultSetMetaData metaData = resultSet.getMetaData();
        int COL_COUNT = metaData.getColumnCount();
        columnClasses = new Class[COL_COUNT];
        columnNames = new String[COL_COUNT];
        for (int i = 1; i <= COL_COUNT; i++) {
            String columnName = metaData.getColumnName(i);
            columnNames[i-1] = columnName;
            if (driver != null) {
                columnClasses[i-1] = driver.getColumnType(metaData, i);
            }
            else {
                int columnType = metaData.getColumnType(i);
                columnClasses[i-1] = JDBCTypes.getType(columnType);
            }
        }

        // The row count isn't known before iterating, so rows are gathered in a list and copied
        // into the array afterwards.
        List<Object[]> rows = new ArrayList<Object[]>();
        while (resultSet.next()) {
            Object[] row = new Object[COL_COUNT];
            for (int i = 1; i <= COL_COUNT; i++) {
                Class columnClass = columnClasses[i-1];
                // Values read by the driver skip the wasNull check and the interning done in the
                // other branch.
                if (driver != null) {
                    row[i-1] = driver.getColumnValue(resultSet, columnClass, i);
                }
                else {
                    Object cell;
                    if (columnClass.equals(String.class)) {
                        cell = resultSet.getString(i);
                    }
                    else if (columnClass.equals(Byte.class)) {
                        cell = resultSet.getByte(i);
                    }
                    else if (columnClass.equals(Short.class)) {
                        cell = resultSet.getShort(i);
                    }
                    else if (columnClass.equals(Integer.class)) {
                        cell = resultSet.getInt(i);
                    }
                    else if (columnClass.equals(Long.class)) {
                        cell = resultSet.getLong(i);
                    }
                    else if (columnClass.equals(Float.class)) {
                        cell = resultSet.getFloat(i);
                    }
                    else if (columnClass.equals(Double.class)) {
                        cell = resultSet.getDouble(i);
                    }
                    else if (columnClass.equals(BigDecimal.class)) {
                        cell = resultSet.getBigDecimal(i);
                    }
                    else if (columnClass.equals(Boolean.class)) {
                        cell = (Boolean)resultSet.getBoolean(i);
                    }
                    else if (columnClass.equals(Date.class)) {
                        cell = resultSet.getDate(i);
                    }
                    else if (columnClass.equals(Timestamp.class)) {
                        cell = resultSet.getTimestamp(i);
                    }
                    else {
                        // Any class not listed falls back to getObject and logs the class pair to
                        // standard error, but the value is still stored.
                        cell = resultSet.getObject(i);
                        System.err.println("Unknown class " + columnClass + " for value " + (cell != null ? cell.getClass() : null));
                    }

                    // Primitive getters such as getInt return 0 or false for SQL NULL, so wasNull
                    // restores the null; without it a missing integer would read as 0.
                    if (resultSet.wasNull()) {
                        cell = null;
                    }

                    // Interning lets repeated values, e.g. the same category string on many rows,
                    // share one object.
                    row[i - 1] = deduplicate(map, cell);
                }
            }
            rows.add(row);
        }

        values = new Object[rows.size()][];
        for (int i = 0; i < rows.size(); i++) {
            values[i] = rows.get(i);
        }
    }

    /**
     * Every name, class and cell comes from the converter, called once per column for name and
     * class and once per cell; no interning or type detection is applied.
     */
    public SimpleTableModel(final TableModel tableModel, final ColumnsConverter converter) {
        columnNames = new String[tableModel.getColumnCount()];
        columnClasses = new Class[tableModel.getColumnCount()];
        values = new Object[tableModel.getRowCount()][tableModel.getColumnCount()];
        for (int j = 0; j < tableModel.getColumnCount(); j++) {
            columnNames[j] = converter.getColumnName(tableModel, j);
            columnClasses[j] = converter.getColumnClass(tableModel, j);
            for (int i = 0; i < tableModel.getRowCount(); i++) {
                values[i][j] = converter.getValueAt(tableModel, i, j);
            }
        }
    }

    /**
     * Defaults to type detection, which is still skipped when the reader reports a class header.
     */
    public SimpleTableModel(final DataReader dataReader) {
        this(dataReader, true);
    }

    /**
     * Reads names and classes from the reader, then the cells. When the row count is -1 it streams
     * until hasMoreRow is false; otherwise it runs a fixed row-by-column loop. Equal values on
     * consecutive rows are made to share one instance.
     */
    public SimpleTableModel(final DataReader dataReader, final boolean autodetect) {
        final Map<Object, Object> map = new HashMap<Object, Object>();

        columnNames = new String[dataReader.getColumnCount()];
        columnClasses = new Class[dataReader.getColumnCount()];
        for (int i = 0; i < dataReader.getColumnCount(); i++) {
            // Names may be any object; a null name stays null rather than becoming a string.
            final Object columnName = dataReader.getColumnName(i);
            if (columnName != null) {
                columnNames[i] = columnName.toString();
            }
            else {
                columnNames[i] = null;
            }
            columnClasses[i] = dataReader.getClass(i);
        }
        // Previous kept row, used to reuse equal cell instances from the row above.
        Object[] lastRow = null;
        // A row count of -1 marks a reader whose length is only found by reading to the end.
        if (dataReader.getRowCount() == -1) {
            List<Object[]> rows = new ArrayList<Object[]>();
            while (dataReader.hasMoreRow()) {
                dataReader.nextRow();
                // A row that offers no column at all is skipped entirely.
                if (dataReader.hasMoreColumn()) {
                    Object[] row = new Object[dataReader.getColumnCount()];
                    // Tracks whether any cell had a non-null value; rows that are all null are
                    // dropped and never become lastRow.
                    boolean notEmpty = false;
    
                    for (int i = 0; i < dataReader.getColumnCount(); i++) {
                        // Short rows leave their trailing cells null instead of reading past the
                        // end of the row.
                        if (dataReader.hasMoreColumn()) {
                            final Object value = dataReader.nextColumn();
                            if (value != null) {
                                row[i] = deduplicate(map, value);
                                // Compares against the same column of the previous kept row and
                                // reuses that object when equal.
                                if (lastRow != null && lastRow[i] != null && lastRow[i].equals(row[i])) {
                                    row[i] = lastRow[i]; // reuse value
                                }
                                notEmpty = true;
                            }
                        }
                        else {
                            row[i] = null;
                        }
                    }
                    if (notEmpty) {
                        rows.add(row);
                        lastRow = row;
                    }
                }
            }
            values = new Object[rows.size()][];
            for (int i = 0; i < rows.size(); i++) {
                values[i] = rows.get(i);
            }
        }
        else {
            // Known size: each row reads exactly getColumnCount values with nextColumn, then calls
            // nextRow to move on. Cells are not interned here.
            values = new Object[dataReader.getRowCount()][dataReader.getColumnCount()];
            for (int i = 0; i < dataReader.getRowCount(); i++) {
                for (int j = 0; j < dataReader.getColumnCount(); j++) {
                    Object value = dataReader.nextColumn();
                    // Only the row directly above is compared; e.g. a column reading A, B, A keeps
                    // two distinct A instances.
                    if (i > 0 && values[i - 1][j] != null && values[i - 1][j].equals(value)) {
                        value = values[i - 1][j];
                    }
                    values[i][j] = value;
                }
                dataReader.nextRow();
            }
        }
        // A reader with a class header already supplied the column classes, so detection is
        // skipped even when requested.
        if (autodetect && !dataReader.isHasClassHeader()) {
            detectColumnTypes();
        }
    }

    public Object getValueAt(int row, int col) {
        return values[row][col];
    }

    /**
     * Fires an update for just the changed row; the value is stored as given.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {
        values[row][col] = value;
        fireTableRowsUpdated(row, row);
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return columnClasses[columnIndex];
    }

    public int getRowCount() {
        return values.length;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Tests each column against candidate types in a fixed order: number (Integer if every cell
     * parses as an int, else Double), then date with the first fitting format, then URL, WKT
     * geometry and compressed binary. The first match rewrites that column and later candidates
     * are not tried. A single data-changed event is fired at the end, only if some column changed.
     */
    private void detectColumnTypes() {
        // Fallback parsers used when Double.parseDouble fails: US currency such as "$1,234.50",
        // and the percent format of the default locale.
        final NumberFormat[] numberFormats = new NumberFormat[]{ 
                NumberFormat.getCurrencyInstance(Locale.US), 
                NumberFormat.getPercentInstance() 
        };
        // Tried in this order; the first format that parses every non-blank cell of a column is
        // used for the whole column.
        final SimpleDateFormat[] dateFormats = new SimpleDateFormat[]{ 
                new SimpleDateFormat("MM/dd/yyyy"), 
                new SimpleDateFormat("MM/dd/yy"), 
                new SimpleDateFormat("yyyy-MM-dd"), 
                new SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
        };
        boolean fire = false;
        DateFormat dateFormat;
        for (int j = 0; j < getColumnCount(); j++) {
            if (isParsableAsNumber(numberFormats, j)) {
                // Integer is preferred: "1" and "2" give an Integer column, but a single "2.5"
                // makes the whole column Double.
                if (isParsableAsInteger(j)) {
                    convertToInteger(j);
                }
                else {
                    convertToDouble(numberFormats, j);
                }
                fire = true;
            }
            else if ((dateFormat = findDateFormat(dateFormats, j)) != null) {
                convertToDate(dateFormat, j);
                fire = true;
            }
            else if (isParsableAsUrl(j)) {
                convertToUrl(j);
                fire = true;
            }
            else if (isParsableAsGeometry(j)) {
                convertToGeometry(j);
                fire = true;
            }
            else if (isParsableAsBinary(j)) {
                convertToBinary(j);
                fire = true;
            }
        }

        if (fire) {
            fireTableDataChanged();
        }
    }
    
    /**
     * True only if the column is not already Double, holds at least one non-blank string, and
     * every non-null cell is a Double or a string accepted by Double.parseDouble or a fallback
     * format. Any other object type, such as an Integer, rejects the column.
     */
    private boolean isParsableAsNumber(final NumberFormat[] numberFormats, final int j) {
        /* check column class */
        if (getColumnClass(j) != Double.class) {
            /* check column values */
            boolean isEmptyColumn = true;
            for (int i = 0; i < getRowCount(); i++) {
                Object aValue = getValueAt(i, j);
                if (aValue != null) {
                    if (aValue instanceof String) {
                        aValue = ((String)aValue).trim();
                        // Blank cells count neither for nor against, so a column of only blanks
                        // returns false through isEmptyColumn.
                        if (!((String)aValue).equals("")) {
                            isEmptyColumn = false;
                            try {
                                Double.parseDouble((String)aValue);
                            }
                            catch (NumberFormatException ex) {
                                boolean converted = false;
                                // Every format is tried even after one succeeds; a single success
                                // is enough to accept the cell.
                                for (NumberFormat numberFormat : numberFormats) {
                                    try {
                                        numberFormat.parse((String)aValue);
                                        converted = true;
                                    }
                                    catch (ParseException e) {
                                    }
                                }

                                if (!converted) {
                                    return false;
                                }
                            }
                        }
                    }
                    else if (aValue instanceof Double) {
                    }
                    else {
                        return false;
                    }
                }
            }

            return !isEmptyColumn;
        }
        else {
            return false;
        }
    }
    
    /**
     * Sets the class, then rewrites each string cell with Double.valueOf, or else with the
     * fallback formats, where a later format that also parses overwrites an earlier result. Blank
     * and unparsable strings and non-Double objects become null; existing Doubles stay. E.g.
     * "$3.00" fails valueOf and becomes 3.0 through the currency format.
     */
    private void convertToDouble(final NumberFormat[] numberFormats, final int j) {
        columnClasses[j] = Double.class;
        for (int i = 0; i < getRowCount(); i++) {
            Object aValue = getValueAt(i, j);
            if (aValue != null) {
                if (aValue instanceof String) {
                    aValue = ((String)aValue).trim();
                    if (!((String)aValue).equals("")) {
                        try {
                            values[i][j] = Double.valueOf((String)aValue);
                        }
                        catch (NumberFormatException ex) {
                            boolean converted = false;
                            for (NumberFormat numberFormat : numberFormats) {
                                try {
                                    // NumberFormat.parse returns a Long or a Double, so
                                    // doubleValue normalizes the result to Double.
                                    values[i][j] = numberFormat.parse((String)aValue).doubleValue();
                                    converted = true;
                                }
                                catch (ParseException e) {
                                }
                            }

                            if (!converted) {
                                values[i][j] = null;
                            }
                        }
                    }
                    else {
                        values[i][j] = null;
                    }
                }
                else if (aValue instanceof Double) {
                }
                else {
                    values[i][j] = null;
                }
            }
        }
    }
    
    /**
     * Same rules as isParsableAsNumber but with Integer.parseInt and no fallback formats, so
     * "1,000", "$5" or a value beyond the int range rejects the column.
     */
    private boolean isParsableAsInteger(final int j) {
        /* check column class */
        if (getColumnClass(j) != Integer.class) {
            /* check column values */
            boolean isEmptyColumn = true;
            for (int i = 0; i < getRowCount(); i++) {
                Object aValue = getValueAt(i, j);
                if (aValue != null) {
                    if (aValue instanceof String) {
                        aValue = ((String)aValue).trim();
                        if (!((String)aValue).equals("")) {
                            isEmptyColumn = false;
                            try {
                                Integer.parseInt((String)aValue);
                            }
                            catch (NumberFormatException ex) {
                                return false;
                            }
                        }
                    }
                    else if (aValue instanceof Integer) {
                    }
                    else {
                        return false;
                    }
                }
            }

            return !isEmptyColumn;
        }
        else {
            return false;
        }
    }
    
    /**
     * isParsableAsInteger has already parsed every trimmed string, so the valueOf calls succeed;
     * blank strings and non-Integer objects still become null.
     */
    private void convertToInteger(final int j) {
        columnClasses[j] = Integer.class;
        for (int i = 0; i < getRowCount(); i++) {
            Object aValue = getValueAt(i, j);
            if (aValue != null) {
                if (aValue instanceof String) {
                    aValue = ((String)aValue).trim();
                    if (!((String)aValue).equals("")) {
                        try {
                            values[i][j] = Integer.valueOf((String)aValue);
                        }
                        catch (NumberFormatException ex) {
                            values[i][j] = null;
                        }
                    }
                    else {
                        values[i][j] = null;
                    }
                }
                else if (aValue instanceof Integer) {
                }
                else {
                    values[i][j] = null;
                }
            }
        }
    }

    /**
     * Returns the first format under which every non-blank cell parses, or null when the column
     * class is already java.util.Date or no format fits.
     */
    private DateFormat findDateFormat(final DateFormat[] dateFormats, final int j) {
        /* check column class */
        if (getColumnClass(j) != java.util.Date.class) {
            /* check column values */
            for (DateFormat dateFormat : dateFormats) {
                if (isParsableAsDate(j, dateFormat)) {
                    return dateFormat;
                }
            }

            return null;
        }
        else {
            return null;
        }
    }
    
    /**
     * Accepts a column when every non-blank string parses and every other non-null cell is a
     * java.util.Date. DateFormat.parse(String) may stop before the end of the text, so trailing
     * text after a valid date does not reject a cell.
     */
    private boolean isParsableAsDate(final int j, final DateFormat dateFormat) {
        boolean isEmptyColumn = true;
        for (int i = 0; i < getRowCount(); i++) {
            Object aValue = getValueAt(i, j);
            if (aValue != null) {
                if (aValue instanceof String) {
                    aValue = ((String)aValue).trim();
                    if (!((String)aValue).equals("")) {
                        isEmptyColumn = false;
                        boolean converted = false;
                        try {
                            dateFormat.parse((String)aValue);
                            converted = true;
                        }
                        catch (ParseException e) {
                        }
                        if (!converted) {
                            return false;
                        }
                    }
                }
                else if (aValue instanceof java.util.Date) {
                }
                else {
                    return false;
                }
            }
        }

        return !isEmptyColumn;
    }
    
    /**
     * Rewrites strings with the chosen format; blank or unparsable strings and non-Date objects
     * become null, and existing Date objects are kept.
     */
    private void convertToDate(final DateFormat dateFormat, final int j) {
        columnClasses[j] = java.util.Date.class;
        for (int i = 0; i < getRowCount(); i++) {
            Object aValue = getValueAt(i, j);
            if (aValue != null) {
                if (aValue instanceof String) {
                    aValue = ((String)aValue).trim();
                    if (!((String)aValue).equals("")) {
                        boolean converted = false;
                        try {
                            values[i][j] = dateFormat.parse((String)aValue);
                            converted = true;
                        }
                        catch (ParseException ex1) {
                        }
                        if (!converted) {
                            values[i][j] = null;
                        }
                    }
                    else {
                        values[i][j] = null;
                    }
                }
                else if (aValue instanceof java.util.Date) {
                }
                else {
                    values[i][j] = null;
                }
            }
        }
    }

    /**
     * Accepts a column when every non-blank string builds a java.net.URL and other non-null cells
     * are URLs; a string without a known protocol, such as a bare host name, throws
     * MalformedURLException and rejects the column.
     */
    private boolean isParsableAsUrl(final int j) {
        /* check column class */
        if (getColumnClass(j) != URL.class) {
            /* check column values */
            boolean isEmptyColumn = true;
            for (int i = 0; i < getRowCount(); i++) {
                Object aValue = getValueAt(i, j);
                if (aValue != null) {
                    if (aValue instanceof String) {
                        aValue = ((String)aValue).trim();
                        if (!((String)aValue).equals("")) {
                            isEmptyColumn = false;
                            boolean converted = false;
                            try {
                                new URL((String)aValue);
                                converted = true;
                            }
                            catch (MalformedURLException e) {
                            }
                            if (!converted) {
                                return false;
                            }
                        }
                    }
                    else if (aValue instanceof URL) {
                    }
                    else {
                        return false;
                    }
                }
            }

            return !isEmptyColumn;
        }
        else {
            return false;
        }
    }
    
    /**
     * Same rewrite pattern as convertToDate, producing URL objects and nulling anything that does
     * not convert.
     */
    private void convertToUrl(final int j) {
        columnClasses[j] = URL.class;
        for (int i = 0; i < getRowCount(); i++) {
            Object aValue = getValueAt(i, j);
            if (aValue != null) {
                if (aValue instanceof String) {
                    aValue = ((String)aValue).trim();
                    if (!((String)aValue).equals("")) {
                        boolean converted = false;
                        try {
                            values[i][j] = new URL((String)aValue);
                            converted = true;
                        }
                        catch (MalformedURLException ex1) {
                        }
                        if (!converted) {
                            values[i][j] = null;
                        }
                    }
                    else {
                        values[i][j] = null;
                    }
                }
                else if (aValue instanceof URL) {
                }
                else {
                    values[i][j] = null;
                }
            }
        }
    }
    
    /**
     * Checks that every non-blank string parses as WKT with a fresh WKTReader. The outer catch
     * prints any other failure and returns false; e.g. a null column class makes isAssignableFrom
     * throw NullPointerException, which lands there.
     */
    private boolean isParsableAsGeometry(final int j) {
        try {
            /* check column class */
            if (Geometry.class.isAssignableFrom(getColumnClass(j))) {
                return false;
            }
            else {
                /* check column values */
                boolean isEmptyColumn = true;
                for (int i = 0; i < getRowCount(); i++) {
                    Object aValue = getValueAt(i, j);
                    if (aValue != null) {
                        if (aValue instanceof String) {
                            aValue = ((String)aValue).trim();
                            if (!((String)aValue).equals("")) {
                                isEmptyColumn = false;
                                boolean converted = false;
                                try {
                                    new WKTReader().read((String)aValue);
                                    converted = true;
                                }
                                catch (com.vividsolutions.jts.io.ParseException e) {
                                }
                                if (!converted) {
                                    return false;
                                }
                            }
                        }
                        else if (aValue instanceof Geometry) {
                        }
                        else {
                            return false;
                        }
                    }
                }
    
                return !isEmptyColumn;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Catches every exception per cell, so one bad string becomes null without stopping the
     * column; the class is set to the base Geometry type.
     */
    private void convertToGeometry(final int j) {
        columnClasses[j] = Geometry.class;
        for (int i = 0; i < getRowCount(); i++) {
            Object aValue = getValueAt(i, j);
            if (aValue != null) {
                if (aValue instanceof String) {
                    aValue = ((String)aValue).trim();
                    if (!((String)aValue).equals("")) {
                        boolean converted = false;
                        try {
                            WKTReader wktReader = new WKTReader();
                            values[i][j] = wktReader.read((String)aValue);
                            converted = true;
                        }
                        catch (Exception ex1) {
                        }
                        if (!converted) {
                            values[i][j] = null;
                        }
                    }
                    else {
                        values[i][j] = null;
                    }
                }
                else if (aValue instanceof Geometry) {
                }
                else {
                    values[i][j] = null;
                }
            }
        }
    }

    /**
     * Reached only after the number, date, URL and WKT tests failed. Accepts a column when
     * TableHelper.parseBase64CompressedBinary decodes every non-blank string without
     * DataFormatException and other non-null cells are byte arrays; any other exception is printed
     * and rejects the column.
     */
    private boolean isParsableAsBinary(final int j) {
        try {
            /* check column class */
            if (getColumnClass(j) != byte[].class) {
    
                /* check column values */
                boolean isEmptyColumn = true;
                for (int i = 0; i < getRowCount(); i++) {
                    Object aValue = getValueAt(i, j);
                    if (aValue != null) {
                        if (aValue instanceof String) {
                            aValue = ((String) aValue).trim();
                            if (!((String) aValue).equals("")) {
                                isEmptyColumn = false;
                                boolean converted = false;
                                try {
                                    TableHelper.parseBase64CompressedBinary((String) aValue);
                                    converted = true;
                                }
                                catch (DataFormatException e) {
                                }
                                if (!converted) {
                                    return false;
                                }
                            }
                        }
                        else if (aValue instanceof byte[]) {
                        }
                        else {
                            return false;
                        }
                    }
                }
    
                return !isEmptyColumn;
            }
            else {
                return false;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Stores the decoded bytes; strings that fail to decode, blank strings and non-byte-array
     * objects become null.
     */
    private void convertToBinary(final int j) {
        columnClasses[j] = byte[].class;
        for (int i = 0; i < getRowCount(); i++) {
            Object aValue = getValueAt(i, j);
            if (aValue != null) {
                if (aValue instanceof String) {
                    aValue = ((String)aValue).trim();
                    if (!((String)aValue).equals("")) {
                        boolean converted = false;
                        try {
                            values[i][j] = TableHelper.parseBase64CompressedBinary((String) aValue);
                            converted = true;
                        }
                        catch (DataFormatException ex1) {
                        }
                        if (!converted) {
                            values[i][j] = null;
                        }
                    }
                    else {
                        values[i][j] = null;
                    }
                }
                else if (aValue instanceof byte[]) {
                }
                else {
                    values[i][j] = null;
                }
            }
        }
    }

    /**
     * Presence test shared by the presence matrix and the value loops of writeExternal, which
     * keeps the two sections in step.
     */
    private boolean hasValue(int i, int j) {
        if (values[i][j] != null) {
            return true;
        }
        return false;
    }

    /**
     * Applies the converter to every cell of column j, nulls included, then records classType and
     * fires no table event. classType decides how writeExternal encodes the column, so the
     * converted cells must match it.
     */
    public void convert(int j, Class classType, final ValuesConverter converter) {
        for (int i = 0; i < values.length; i++) {
            values[i][j] = converter.convert(values[i][j]);
        }
        columnClasses[j] = classType;
    }

    /**
     * Layout: an int marker 10000, row and column counts, names as UTF strings, classes as
     * serialized objects, a row-major presence matrix of booleans, then values column by column,
     * only for present cells. E.g. a 2x2 table with one null writes four booleans and three
     * values. readExternal reads in exactly this order, so both must change together.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(10000);
        out.writeInt(getRowCount());
        out.writeInt(getColumnCount());
        for (int j = 0; j < getColumnCount(); j++) {
            // Null names are written as empty strings, so they come back as "" after a round trip.
            out.writeUTF(columnNames[j] != null ? columnNames[j] : "");
        }
        for (int j = 0; j < getColumnCount(); j++) {
            out.writeObject(columnClasses[j]);
        }
        for (int i = 0; i < getRowCount(); i++) {
            for (int j = 0; j < getColumnCount(); j++) {
                // Presence flags come first so the reader knows, before any value, which cells to
                // read.
                out.writeBoolean(hasValue(i, j));
            }
        }
        for (int j = 0; j < getColumnCount(); j++) {
            Class classType = getColumnClass(j);
            // Wrapper columns use the primitive writers, e.g. eight bytes per Double; a cell of
            // another type in such a column fails the cast.
            if (classType == Double.class) {
                for (int i = 0; i < getRowCount(); i++) {
                    if (hasValue(i, j)) {
                        out.writeDouble((Double)values[i][j]);
                    }
                }
            }
            else if (classType == Float.class) {
                for (int i = 0; i < getRowCount(); i++) {
                    if (hasValue(i, j)) {
                        out.writeFloat((Float)values[i][j]);
                    }
                }
            }
            else if (classType == Long.class) {
                for (int i = 0; i < getRowCount(); i++) {
                    if (hasValue(i, j)) {
                        out.writeLong((Long)values[i][j]);
                    }
                }
            }
            else if (classType == Integer.class) {
                for (int i = 0; i < getRowCount(); i++) {
                    if (hasValue(i, j)) {
                        out.writeInt((Integer)values[i][j]);
                    }
                }
            }
            else if (classType == Short.class) {
                for (int i = 0; i < getRowCount(); i++) {
                    if (hasValue(i, j)) {
                        out.writeShort((Short)values[i][j]);
                    }
                }
            }
            else if (classType == Byte.class) {
                for (int i = 0; i < getRowCount(); i++) {
                    if (hasValue(i, j)) {
                        out.writeByte((Byte)values[i][j]);
                    }
                }
            }
            else if (classType == Boolean.class) {
                for (int i = 0; i < getRowCount(); i++) {
                    if (hasValue(i, j)) {
                        out.writeBoolean((Boolean)values[i][j]);
                    }
                }
            }
            else if (classType == BufferedImage.class) {
                for (int i = 0; i < getRowCount(); i++) {
                    if (hasValue(i, j)) {
                        // ImageIO's disk cache is switched off while encoding to memory, and the
                        // previous setting is restored after the write.
                        boolean useCache = ImageIO.getUseCache();
                        ImageIO.setUseCache(false);
                        ByteArrayOutputStream bout = new ByteArrayOutputStream();
                        // Images are stored as PNG bytes wrapped in a serialized byte array, and
                        // readExternal decodes them back with ImageIO.read.
                        ImageIO.write((BufferedImage)values[i][j], "png", bout);
                        byte[] bytes = bout.toByteArray();
                        out.writeObject(bytes);
                        ImageIO.setUseCache(useCache);
                    }
                }
            }
            else if (Geometry.class.isAssignableFrom(classType)) {
                // Geometries are written as WKB bytes; one writer serves the whole column.
                WKBWriter writer = new WKBWriter();
                for (int i = 0; i < getRowCount(); i++) {
                    if (hasValue(i, j)) {
                        Geometry geometry = (Geometry)values[i][j];
                        byte[] bytes = writer.write(geometry);
                        out.writeObject(bytes);
                    }
                }
            }
            else {
                // Every other class falls back to Java serialization, so such cells must be
                // Serializable.
                for (int i = 0; i < getRowCount(); i++) {
                    if (hasValue(i, j)) {
                        out.writeObject(values[i][j]);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds all three arrays from the layout written by writeExternal. Only a positive leading
     * int is accepted; otherwise nothing more is read and the fields stay as they were. One
     * interning map spans the whole table, so equal values in any column share an instance.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        int version = in.readInt();
        if (version > 0) {
            Map<Object, Object> map = new HashMap<Object, Object>();
            int rowCount = in.readInt();
            int columnCount = in.readInt();
            columnNames = new String[columnCount];
            columnClasses = new Class[columnCount];
            values = new Object[rowCount][columnCount];
            for (int j = 0; j < columnCount; j++) {
                columnNames[j] = in.readUTF();
            }
            for (int j = 0; j < columnCount; j++) {
                columnClasses[j] = (Class)in.readObject();
            }
            // Presence flags are read before any value, because the value section only holds cells
            // marked present.
            boolean[][] hasValue = new boolean[rowCount][columnCount];
            // getRowCount and getColumnCount already reflect the new sizes here, since values and
            // columnNames were replaced above.
            for (int i = 0; i < getRowCount(); i++) {
                for (int j = 0; j < getColumnCount(); j++) {
                    hasValue[i][j] = in.readBoolean();
                }
            }
            for (int j = 0; j < getColumnCount(); j++) {
                Class classType = getColumnClass(j);
                if (classType == Double.class) {
                    for (int i = 0; i < getRowCount(); i++) {
                        if (hasValue[i][j]) {
                            // Primitive reads are boxed and then interned, e.g. many cells equal
                            // to 0.0 end up as one Double object.
                            values[i][j] = deduplicate(map, in.readDouble());
                        }
                        else {
                            values[i][j] = null;
                        }
                    }
                }
                else if (classType == Float.class) {
                    for (int i = 0; i < getRowCount(); i++) {
                        if (hasValue[i][j]) {
                            values[i][j] = deduplicate(map, in.readFloat());
                        }
                        else {
                            values[i][j] = null;
                        }
                    }
                }
                else if (classType == Long.class) {
                    for (int i = 0; i < getRowCount(); i++) {
                        if (hasValue[i][j]) {
                            values[i][j] = deduplicate(map, in.readLong());
                        }
                        else {
                            values[i][j] = null;
                        }
                    }
                }
                else if (classType == Integer.class) {
                    for (int i = 0; i < getRowCount(); i++) {
                        if (hasValue[i][j]) {
                            values[i][j] = deduplicate(map, in.readInt());
                        }
                        else {
                            values[i][j] = null;
                        }
                    }
                }
                else if (classType == Short.class) {
                    for (int i = 0; i < getRowCount(); i++) {
                        if (hasValue[i][j]) {
                            values[i][j] = deduplicate(map, in.readShort());
                        }
                        else {
                            values[i][j] = null;
                        }
                    }
                }
                else if (classType == Byte.class) {
                    for (int i = 0; i < getRowCount(); i++) {
                        if (hasValue[i][j]) {
                            values[i][j] = deduplicate(map, in.readByte());
                        }
                        else {
                            values[i][j] = null;
                        }
                    }
                }
                else if (classType == Boolean.class) {
                    for (int i = 0; i < getRowCount(); i++) {
                        if (hasValue[i][j]) {
                            values[i][j] = deduplicate(map, in.readBoolean());
                        }
                        else {
                            values[i][j] = null;
                        }
                    }
                }
                else if (classType == BufferedImage.class) {
                    for (int i = 0; i < getRowCount(); i++) {
                        if (hasValue[i][j]) {
                            boolean useCache = ImageIO.getUseCache();
                            ImageIO.setUseCache(false);
                            // Reverses the PNG encoding with the disk cache off, restoring the
                            // previous ImageIO setting afterwards.
                            byte[] bytes = (byte[])in.readObject();
                            Object value = deduplicate(map, ImageIO.read(new ByteArrayInputStream(bytes)));
                            ImageIO.setUseCache(useCache);
                            values[i][j] = value;
                        }
                        else {
                            values[i][j] = null;
                        }
                    }
                }
                else if (Geometry.class.isAssignableFrom(classType)) {
                    WKBReader reader = new WKBReader();
                    for (int i = 0; i < getRowCount(); i++) {
                        if (hasValue[i][j]) {
                            byte[] bytes = (byte[])in.readObject();
                            // A WKB parse failure is printed and leaves the cell null, since the
                            // new array starts with nulls; geometries are not interned.
                            try {
                                values[i][j] = reader.read(bytes);
                            }
                            catch (com.vividsolutions.jts.io.ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        else {
                            values[i][j] = null;
                        }
                    }
                }
                else {
                    for (int i = 0; i < getRowCount(); i++) {
                        if (hasValue[i][j]) {
                            // Remaining classes come back through Java deserialization and are
                            // interned like the wrapper types.
                            values[i][j] = deduplicate(map, in.readObject());
                        }
                        else {
                            values[i][j] = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Interns object: the first equal instance seen is stored as its own key and returned for
     * every later equal value, so it relies on equals and hashCode. Null passes through and is
     * never stored. E.g. two distinct String objects "x" both yield the first one.
     */
    private static Object deduplicate(final Map<Object, Object> map, final Object object) {
        if (object != null) {
            if (map.containsKey(object)) {
                return map.get(object);
            }
            else {
                map.put(object, object);
                return object;
            }
        }
        else {
            return null;
        }
    }

    /**
     * Supplies the name, the class and every cell for the converting copy constructor.
     */
    public interface ColumnsConverter {
        public String getColumnName(TableModel tableModel, int column);
        public Class getColumnClass(TableModel tableModel, int column);
        public Object getValueAt(TableModel tableModel, int row, int column);
    }

    /**
     * Per-cell mapping used by convert, called once for each row of one column, null cells
     * included.
     */
    public interface ValuesConverter {
        public Object convert(Object o);
    }
}
