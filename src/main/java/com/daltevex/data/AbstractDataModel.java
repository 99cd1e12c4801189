package com.daltevex.data;

/**
 * Base of the data models: a cell is available when it holds a value.
 */
public abstract class AbstractDataModel implements DataModel {

    public boolean isAvailable(final int rowIndex, final int columnIndex) {
        return getValueAt(rowIndex, columnIndex) != null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getRowCount() + " x " + getColumnCount() + "]";
    }

}
