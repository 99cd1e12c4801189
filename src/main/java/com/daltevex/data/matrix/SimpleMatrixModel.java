/*
 * Passes every table query straight to the wrapped DataModel and adds two reads on top of it:
 * finding a column by its name and reading a cell as a double.
 */
package com.daltevex.data.matrix;

import com.daltevex.data.AbstractDataModel;
import com.daltevex.data.DataModel;

/**
 * Matrix model over a data model: its number cells read as doubles.
 */
public class SimpleMatrixModel extends AbstractDataModel implements MatrixModel {

    private final DataModel dataModel;

    public SimpleMatrixModel(final DataModel dataModel) {
        this.dataModel = dataModel;
    }

    public int getRowCount() {
        return dataModel.getRowCount();
    }

    public int getColumnCount() {
        return dataModel.getColumnCount();
    }

    public Object getColumnName(final int column) {
        return dataModel.getColumnName(column);
    }

    public Class getColumnClass(final int column) {
        return dataModel.getColumnClass(column);
    }

    public Object getValueAt(final int rowIndex, final int columnIndex) {
        return dataModel.getValueAt(rowIndex, columnIndex);
    }

    @Override
    public boolean isAvailable(final int rowIndex, final int columnIndex) {
        return dataModel.isAvailable(rowIndex, columnIndex);
    }

    /**
     * Linear scan that returns the first column whose name equals the identifier, or -1 if none
     * does; a null identifier throws NullPointerException on the equals call.
     */
    public int getColumnIndex(final Object columnIdentifier) {
        for (int column = 0; column < getColumnCount(); column++) {
            if (columnIdentifier.equals(getColumnName(column))) {
                return column;
            }
        }
        return -1;
    }

    public double getDouble(final int rowIndex, final int columnIndex) {
        final Object value = getValueAt(rowIndex, columnIndex);
        // Only Number values convert: an Integer 3 gives 3.0, while a missing cell or a String
        // such as "3" gives NaN.
        return value instanceof Number ? ((Number) value).doubleValue() : Double.NaN;
    }

}
