package com.daltevex.data.reader;

/**
 * Cursor over tabular data: the column names and classes first, then the values row by row and column by column.
 */
public interface DataReader {

    int getColumnCount();

    Object getColumnName(int column);

    Class getClass(int column);

    /**
     * @return true if the data named the types of its columns, false if they were assumed
     */
    boolean isHasClassHeader();

    /**
     * @return the number of rows, or -1 when it is not known before all rows are read
     */
    int getRowCount();

    boolean hasMoreRow();

    /**
     * Moves to the next row.
     */
    void nextRow();

    boolean hasMoreColumn();

    /**
     * @return the value of the next column of the current row, null where it is missing
     */
    Object nextColumn();

    /**
     * @return the line number the reader is at, for error messages
     */
    int getLineNumber();

    void close();

}
