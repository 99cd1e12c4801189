package com.daltevex.data.table;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * A table read from a "treemap-like" text file: the data columns, then an empty column (no name, no values), then
 * the levels of a hierarchy, one column each, as in a TM3 file. The levels become the Path column (the non-empty
 * levels of a row) and the Name column (its last level) in front of the data columns, as Tm3TableModel has them.
 */
public class TreeMapTableModel extends AbstractTableModel {
    private final TableModel tableModel;
    private final int emptyColumn;
    private final String[][] paths;

    public TreeMapTableModel(final TableModel tableModel) {
        this.tableModel = tableModel;
        emptyColumn = findEmptyColumn(tableModel);
        paths = new String[tableModel.getRowCount()][];
        final List<String> path = new ArrayList<String>();
        for (int i = 0; i < paths.length; i++) {
            path.clear();
            for (int j = emptyColumn + 1; j < tableModel.getColumnCount(); j++) {
                final Object value = tableModel.getValueAt(i, j);
                if (!isEmpty(value)) {
                    path.add(value.toString());
                }
            }
            paths[i] = path.toArray(new String[path.size()]);
        }
    }

    /**
     * @param tableModel table read from a text file
     * @return whether it is treemap-like: a column before the last one has neither a name nor a value
     */
    public static boolean containsEmptyColumn(final TableModel tableModel) {
        return findEmptyColumn(tableModel) >= 0;
    }

    private static int findEmptyColumn(final TableModel tableModel) {
        for (int j = 0; j < tableModel.getColumnCount() - 1; j++) {
            boolean empty = isEmpty(tableModel.getColumnName(j));
            for (int i = 0; empty && i < tableModel.getRowCount(); i++) {
                empty = isEmpty(tableModel.getValueAt(i, j));
            }
            if (empty) {
                return j;
            }
        }
        return -1;
    }

    private static boolean isEmpty(final Object value) {
        return value == null || value.toString().trim().length() == 0;
    }

    public int getRowCount() {
        return paths.length;
    }

    public int getColumnCount() {
        return emptyColumn + 2;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        switch (columnIndex) {
            case 0: return "Path";
            case 1: return "Name";
            default: return tableModel.getColumnName(columnIndex - 2);
        }
    }

    @Override
    public Class getColumnClass(final int columnIndex) {
        switch (columnIndex) {
            case 0: return String[].class;
            case 1: return String.class;
            default: return tableModel.getColumnClass(columnIndex - 2);
        }
    }

    public Object getValueAt(final int rowIndex, final int columnIndex) {
        switch (columnIndex) {
            case 0: return paths[rowIndex];
            case 1: return paths[rowIndex].length > 0 ? paths[rowIndex][paths[rowIndex].length - 1] : null;
            default: return tableModel.getValueAt(rowIndex, columnIndex - 2);
        }
    }
}
