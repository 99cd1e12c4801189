/*
 * Wraps one column of a Swing TableModel by index, with an optional display name that overrides
 * the model's column header. Reads go straight to the model. Equality and hashing use only the
 * model and the index, so two wrappers of the same column are equal even when their display names
 * differ.
 */
package com.daltevex.data.table.column;

import javax.swing.table.TableModel;

/**
 * Reference to a single column of a table model, optionally with its own display name.
 */
public class Column {

    private final TableModel tableModel;
    private final int column;

    private final String displayName;

    /**
     * Copies the model and index from another wrapper but takes a new name; passing null makes
     * getName fall back to the model's header.
     */
    public Column(final Column column, String displayName) {
        this.tableModel = column.getTableModel();
        this.column = column.getColumn();
        this.displayName = displayName;
    }

    public Column(final TableModel tableModel, final int column) {
        this.tableModel = tableModel;
        this.column = column;

        this.displayName = null;
    }

    /**
     * Only rejects negative indexes such as -1; an index past the model's column count still
     * counts as valid.
     */
    public boolean isValid() {
        if (column >= 0) {
            return true;
        }
        return false;
    }

    /**
     * The display name wins when set; otherwise the header comes from the model at call time, so
     * renames in the model show through.
     */
    public String getName() {
        if (displayName != null) {
            return displayName;
        } else {
            return getTableModel().getColumnName(getColumn());
        }
    }

    public Object getValueAt(final int rowIndex) {
        return tableModel.getValueAt(rowIndex, column);
    }


    public TableModel getTableModel() {
        return tableModel;
    }

    public int getColumn() {
        return column;
    }


    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final Column column1 = (Column) o;

        // When assertions are enabled this runs before the index check and also needs a non-null
        // model.
        assert tableModel.equals(column1.tableModel) : tableModel + " != " + column1.tableModel;

        if (column != column1.column) return false;
        if (tableModel != null ? !tableModel.equals(column1.tableModel) : column1.tableModel != null)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Leaves out displayName so it stays consistent with equals.
        int result = tableModel != null ? tableModel.hashCode() : 0;
        result = 31 * result + column;
        return result;
    }

    @Override
    public String toString() {
        return "Column{" +
                "tableModel=" + tableModel +
                ", column=" + column +
                '}';
    }

}
