/*
 * Writes a DataModel as delimited text through a BufferedWriter: an optional line of column names,
 * an optional line of column class names, then one line per model row. Cells are joined by the
 * separator with none after the last cell, and each line ends with a line break. The cursor fields
 * row, column and lineNumber are updated as cells are written and can be read through the getters
 * to locate the cell being written. Any exception thrown during write is rethrown naming the
 * one-based line, and the writer stays open until close() is called.
 */
package com.daltevex.data.writer;

import com.daltevex.data.DataModel;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Generic implementation of a {@link DataWriter} writing delimiter separated data.
 */
public class GenericDataWriter implements DataWriter {

    private final BufferedWriter writer;

    private final String columnSeparator;
    private final boolean writeHeader;
    private final boolean writeClassRow;

    private final String notAvailableValue;

    /**
     * All three cursors start at -1, meaning nothing has been written yet; lineNumber is the
     * zero-based index of the line currently being written.
     */
    private int row;
    private int column;
    private int lineNumber;

    public GenericDataWriter(final BufferedWriter writer, final String columnSeparator, final boolean writeHeader, final boolean writeClassRow) {
        // Unavailable cells and null values are written as "NaN" unless another marker is given.
        this(writer, columnSeparator, writeHeader, writeClassRow, "NaN");
    }

    public GenericDataWriter(final BufferedWriter writer, final String columnSeparator, final boolean writeHeader, final boolean writeClassRow, String notAvailableValue) {
        this.writer = writer;
        this.columnSeparator = columnSeparator;
        this.writeHeader = writeHeader;
        this.writeClassRow = writeClassRow;

        this.row = -1;
        this.column = -1;
        this.lineNumber = -1;

        this.notAvailableValue = notAvailableValue;
    }

    public void write(final DataModel dataModel) {
        try {
            if (writeHeader) {
                lineNumber++;
                for (column = 0; column < dataModel.getColumnCount(); column++) {
                    writeColumnName(dataModel.getColumnName(column));
                    // The separator goes only between cells, so three columns give "a;b;c" with no
                    // trailing separator.
                    if (column + 1 < dataModel.getColumnCount()) {
                        nextColumn();
                    }
                }
                nextRow();
            }

            if (writeClassRow) {
                lineNumber++;
                for (column = 0; column < dataModel.getColumnCount(); column++) {
                    writeClass(dataModel.getColumnClass(column));
                    if (column + 1 < dataModel.getColumnCount()) {
                        nextColumn();
                    }
                }
                nextRow();
            }

            for (row = 0; row < dataModel.getRowCount(); row++) {
                lineNumber++;

                for (column = 0; column < dataModel.getColumnCount(); column++) {
                    // Both unavailable cells and available cells whose value is null end up as the
                    // notAvailableValue marker.
                    if (dataModel.isAvailable(row, column)) {
                        writeValue(dataModel.getValueAt(row, column), dataModel.getColumnClass(column));
                    } else {
                        writeNotAvailable();
                    }

                    if (column + 1 < dataModel.getColumnCount()) {
                        // If not last cell
                        nextColumn();
                    }
                }

                nextRow();
            }
        } catch (Exception e) {
            // This also catches the UncheckedIOException thrown by the helper methods, so callers
            // see a single exception type carrying the line position.
            throw new RuntimeException("Cannot write line " + (lineNumber + 1), e);
        }
    }

    public void writeColumnName(final Object columnName) {
        try {
            // A null name writes nothing, leaving an empty cell; the separator is still written by
            // the caller.
            if (columnName != null) {
                writer.write(columnName.toString());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeClass(final Class columnClass) {

        String name;

        // A null class is reported as Object.
        if (columnClass == null) {
            name = Object.class.getName();
        } else {
            name = columnClass.getName();
        }

        // java.lang classes are shortened, for example java.lang.Double to "Double", and
        // java.net.URL becomes "URL"; any other class keeps its fully qualified name.
        if (name.startsWith("java.lang.")) {
            name = name.substring("java.lang.".length());
        } else if (name.equals("java.net.URL")) {
            name = "URL";
        }

        try {
            writer.write(name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void writeValue(final Object value, final Class columnClass) {
        if (value == null) {
            writeNotAvailable();
        } else {
            try {
                // The value's toString() text is written as is.
                writer.write(value.toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public void writeNotAvailable() {
        try {
            writer.write(notAvailableValue);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void nextRow() {
        try {
            // BufferedWriter.newLine() writes the platform line separator, so output line endings
            // depend on the system.
            writer.newLine();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void nextColumn() {
        try {
            writer.write(columnSeparator);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void close() {
        try {
            // Closing the BufferedWriter flushes buffered text and closes the stream it wraps.
            writer.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * After a complete write, row equals the row count and column equals the column count; after a
     * failure they hold the position of the failing cell.
     */
    public int getLineNumber() {
        return lineNumber;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

}
