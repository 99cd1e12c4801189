/*
 * Pivots a long-format table into a grid. Each distinct row-key value becomes one output row, and
 * each distinct column-key value becomes one column after a leading key column. Each source row's
 * value lands in the cell where its two keys meet. Keys are sorted in natural order with null
 * first. Cell contents are computed once in the constructor, while column names and classes are
 * read from the source on every call.
 */
package com.daltevex.data.table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

import javax.swing.table.TableModel;

public class CrosstabTableModel extends AbstractTableModel {
    private final TableModel source;
    /**
     * Maps each distinct row key to its output row, numbered from 0 in sorted order.
     */
    private final TreeMap<Object, Integer> rowIndex;
    private final TreeMap<Object, Integer> columnIndex;
    /**
     * Column keys in sorted order; entry i names output column i + 1.
     */
    private final List<Object> columnKeys;
    private Object[][] cells;

    private int rowKeyColumn = 0;
    private int columnKeyColumn = 1;
    private int valueColumn = 2;

    public CrosstabTableModel(TableModel source, int rowKeyColumn, int columnKeyColumn, int valueColumn) {
        this.source = source;
        this.rowKeyColumn = rowKeyColumn;
        this.columnKeyColumn = columnKeyColumn;
        this.valueColumn = valueColumn;

        // empty cells (null keys) sort first
        rowIndex = new TreeMap<Object, Integer>(Comparator.nullsFirst((Comparator) Comparator.naturalOrder()));
        columnIndex = new TreeMap<Object, Integer>(Comparator.nullsFirst((Comparator) Comparator.naturalOrder()));
        // First pass only collects the distinct keys, with null as a placeholder value. Keys in
        // one column must be comparable with each other, or the TreeMap throws ClassCastException.
        for (int r = 0; r < source.getRowCount(); r++) {
            final Object rowKey = source.getValueAt(r, rowKeyColumn);
            final Object columnKey = source.getValueAt(r, columnKeyColumn);

            columnIndex.put(columnKey, null);
            rowIndex.put(rowKey, null);
        }

        int rowNumber = 0;
        for (Object rowKey : rowIndex.keySet()) {
            rowIndex.put(rowKey, rowNumber);
            rowNumber++;
        }

        columnKeys = new ArrayList<Object>();
        // Numbering starts at 1 because column 0 holds the row key. Example: column keys null, "A"
        // and "B" get 1, 2 and 3, and getColumnCount returns 4.
        int columnNumber = 1;
        for (Object columnKey : columnIndex.keySet()) {
            columnIndex.put(columnKey, columnNumber);
            columnKeys.add(columnKey);
            columnNumber++;
        }

        cells = new Object[rowIndex.size()][1 + columnIndex.size()];
        // Third pass fills the grid. If two source rows share both keys, the later one wins, and
        // key pairs that never occur stay null.
        for (int r = 0; r < source.getRowCount(); r++) {
            final Object rowKey = source.getValueAt(r, rowKeyColumn);
            final Object columnKey = source.getValueAt(r, columnKeyColumn);
            final Object value = source.getValueAt(r, valueColumn);

            rowNumber = rowIndex.get(rowKey);
            columnNumber = columnIndex.get(columnKey);

            // Column 0 is rewritten with the same key for every source row in that output row.
            cells[rowNumber][0] = rowKey;
            cells[rowNumber][columnNumber] = value;
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // Column 0 takes the class of the row-key column, and every other column takes the class
        // of the value column.
        switch (column) {
            case 0:
                return source.getColumnClass(rowKeyColumn);
            default:
                return source.getColumnClass(valueColumn);
        }
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return source.getColumnName(rowKeyColumn);
            default:
                // A null column key gets an empty name.
                return Objects.toString(columnKeys.get(column-1), "");
        }
    }

    @Override
    public int getRowCount() {
        return rowIndex.size();
    }

    @Override
    public int getColumnCount() {
        return 1 + columnIndex.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return cells[rowIndex][columnIndex];
    }
}
