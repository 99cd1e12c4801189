package com.daltevex.data.table;

import com.daltevex.data.DataModel;

/**
 * A data model seen as a table model: cells that are not available read as null, column names as their text.
 */
public class DataModelTableModel extends AbstractTableModel {

    private final DataModel dataModel;

    public DataModelTableModel(final DataModel dataModel) {
        this.dataModel = dataModel;
    }

    public int getRowCount() {
        return dataModel.getRowCount();
    }

    public int getColumnCount() {
        return dataModel.getColumnCount();
    }

    @Override
    public String getColumnName(final int column) {
        final Object name = dataModel.getColumnName(column);
        return name != null ? name.toString() : super.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(final int column) {
        return dataModel.getColumnClass(column);
    }

    public Object getValueAt(final int rowIndex, final int columnIndex) {
        return dataModel.isAvailable(rowIndex, columnIndex) ? dataModel.getValueAt(rowIndex, columnIndex) : null;
    }

}
