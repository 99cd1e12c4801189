package com.daltevex.data.writer;

import com.daltevex.data.AbstractDataModel;

import javax.swing.table.TableModel;

/**
 * A table model seen as a data model (e.g. to copy it into a SimpleDataModel for writing); a cell is available when
 * it holds a value.
 */
public class TableModelDataModel extends AbstractDataModel {

    private final TableModel tableModel;

    public TableModelDataModel(final TableModel tableModel) {
        this.tableModel = tableModel;
    }

    public int getRowCount() {
        return tableModel.getRowCount();
    }

    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    public Object getColumnName(final int column) {
        return tableModel.getColumnName(column);
    }

    public Class getColumnClass(final int column) {
        return tableModel.getColumnClass(column);
    }

    public Object getValueAt(final int rowIndex, final int columnIndex) {
        return tableModel.getValueAt(rowIndex, columnIndex);
    }

}
