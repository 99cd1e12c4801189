package com.daltevex.data.reader;

import com.daltevex.util.logging.Logging;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Reads a table from binary data in the layout of {@link java.io.DataOutputStream}:
 * <pre>
 * int     column count
 * per column: UTF name, UTF type: Double, Float, Long, Integer, Short, Byte, Boolean, String or Date
 * int     row count
 * per row, per column: boolean available, then if available the value: double, float, long, int, short, byte,
 *         boolean, UTF, or long (milliseconds since 1970) for a Date
 * </pre>
 */
public class BinaryDataReader implements DataReader {

    private final DataInputStream inputStream;

    private final Object[] columnNames;

    private final String[] types;

    private final Class[] classes;

    private final int rowCount;

    private int row;

    private int column;

    public BinaryDataReader(final DataInputStream inputStream) {
        this.inputStream = inputStream;
        try {
            final int columnCount = inputStream.readInt();
            columnNames = new Object[columnCount];
            types = new String[columnCount];
            classes = new Class[columnCount];
            for (int i = 0; i < columnCount; i++) {
                columnNames[i] = inputStream.readUTF();
                types[i] = inputStream.readUTF();
                classes[i] = types[i].equals("Date") ? Date.class : Class.forName("java.lang." + types[i]);
            }
            rowCount = inputStream.readInt();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalArgumentException("Invalid binary data header", e);
        }
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public Object getColumnName(final int column) {
        return columnNames[column];
    }

    public Class getClass(final int column) {
        return classes[column];
    }

    /**
     * @return true: the columns are typed by the data
     */
    public boolean isHasClassHeader() {
        return true;
    }

    public int getRowCount() {
        return rowCount;
    }

    public boolean hasMoreRow() {
        return row < rowCount;
    }

    /**
     * Moves to the next row. The values are read in sequence, so the first row may be read before or after this call.
     */
    public void nextRow() {
        row++;
        column = 0;
    }

    public boolean hasMoreColumn() {
        return column < columnNames.length;
    }

    public Object nextColumn() {
        try {
            if (!inputStream.readBoolean()) {
                return null;
            }
            switch (types[column]) {
                case "Double": return inputStream.readDouble();
                case "Float": return inputStream.readFloat();
                case "Long": return inputStream.readLong();
                case "Integer": return inputStream.readInt();
                case "Short": return inputStream.readShort();
                case "Byte": return inputStream.readByte();
                case "Boolean": return inputStream.readBoolean();
                case "Date": return new Date(inputStream.readLong());
                default: return inputStream.readUTF();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read row " + row + ", column " + column, e);
        } finally {
            column++;
        }
    }

    public int getLineNumber() {
        return row;
    }

    public void close() {
        try {
            inputStream.close();
        } catch (IOException e) {
            Logging.getInstance().process(e);
        }
    }

}
