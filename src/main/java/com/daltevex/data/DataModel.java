package com.daltevex.data;

/**
 * Read-only table of values: named, typed columns and rows whose cells may be missing.
 */
public interface DataModel {

    int getRowCount();

    int getColumnCount();

    Object getColumnName(int column);

    Class getColumnClass(int column);

    Object getValueAt(int rowIndex, int columnIndex);

    /**
     * @return true if the cell holds a value
     */
    boolean isAvailable(int rowIndex, int columnIndex);

}
