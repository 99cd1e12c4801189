/*
 * Builds a read-only joined view of table models: each row of a base table is kept, and columns
 * from other tables are filled by looking up that row's key in a unique index of the related
 * table's key column. A Relation pairs the related table's key column (primary) with the base
 * table column that holds the matching value (secondary). Indexes are built on the first lookup of
 * a column and cached per Column in a weak map, then reused. A demo entry point joins an employee
 * table with a department table and prints the result as fixed-width text.
 */
package com.daltevex.data.table;

import com.daltevex.data.table.column.Column;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.table.TableModel;

import org.apache.commons.lang.StringUtils;

public class InMemoryDatabase implements Database {
    /**
     * Cache of value-to-row indexes, one per key column; an entry is filled by buildIndex and then
     * reused as is, without rescanning the rows.
     */
    private Map<Column, Map<Object, Integer>> indexes = new WeakHashMap<Column, Map<Object, Integer>>();

    @Override
    public TableModel leftOuterSemiJoin(TableModel tableModel, Relation[] relations, Column... columns) {
        return new LeftOuterSemiJoinTableModel(tableModel, relations, columns);
    }

    /**
     * Returns the row in the column's table whose cell equals value, or null when no row holds it;
     * the first call for a column scans its whole table to build the index.
     */
    Integer lookup(Column column, Object value) {
        Map<Object, Integer> index = buildIndex(column);
        return index.get(value);
    }

    /**
     * Returns a new Column for the first table column whose name equals columnName, or null if
     * none matches; columnName must not be null, since equals is called on it.
     */
    public Column getColumn(TableModel tableModel, String columnName) {
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            if (columnName.equals(tableModel.getColumnName(i))) {
                return new Column(tableModel, i);
            }
        }

        return null;
    }

    private Map<Object, Integer> buildIndex(Column column) {
        if (indexes.containsKey(column) && indexes.get(column) != null) {
            return indexes.get(column);
        }

        Map<Object, Integer> index = new HashMap<Object, Integer>();

        final TableModel tableModel = column.getTableModel();
        final int columnIndex = column.getColumn();
        // One full pass maps each cell value to its row index; null is accepted as a key like any
        // other value.
        for (int rowIndex = 0; rowIndex < tableModel.getRowCount(); rowIndex++) {
            final Object value = tableModel.getValueAt(rowIndex, columnIndex);

            // Keys must be unique because a lookup returns a single row: a second row with a value
            // already seen, including a second null, aborts the build and nothing is cached for
            // the column.
            if (index.containsKey(value)) {
                throw new UnsupportedOperationException("Key " + value + " is not unique");
            }
            
            index.put(value, rowIndex);
        }
        indexes.put(column, index);

        return index;
    }

    /**
     * Describes the relation based on the key columns.
     * In case of normalized data without foreign key constraints, the primary needs to be an index.
     */
    public static class Relation {
        private Column primary;
        private Column secondary;

        public Relation(Column primary, Column secondary) {
            this.primary = primary;
            this.secondary = secondary;
        }

        public Column getPrimary() {
            return primary;
        }

        public Column getSecondary() {
            return secondary;
        }
    }

    /**
     * Each row mirrors the base model's row, so every base row appears once even without a match;
     * a base column is read directly, and a column of another table is read from the one row whose
     * primary key equals this row's secondary value.
     */
    private class LeftOuterSemiJoinTableModel extends AbstractTableModel {
        private TableModel baseModel;
        private Map<TableModel, Relation> relations;
        private Column[] columns;

        LeftOuterSemiJoinTableModel(TableModel tableModel, Relation[] relations, Column... columns) {
            // Relations are keyed by the primary column's table, so one relation per related table
            // is kept; a later entry for the same table replaces an earlier one.
            this.relations = new HashMap<TableModel, Relation>();
            for (int i = 0; i < relations.length; i++) {
                Relation relation = relations[i];
                final Column primary = relation.getPrimary();
                this.relations.put(primary.getTableModel(), relation);
            }
            this.baseModel = tableModel;
            this.columns = columns;
        }

        @Override
        public int getRowCount() {
            return baseModel.getRowCount();
        }

        @Override
        public int getColumnCount() {
            return columns.length;
        }

        @Override
        public String getColumnName(int columnIndex) {
            return columns[columnIndex].getName();
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            Column column = columns[columnIndex];
            return column.getTableModel().getColumnClass(column.getColumn());
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            Column column = columns[columnIndex];

            // Identity, not equality, decides whether a column belongs to the base table.
            if (column.getTableModel() == baseModel) {
                return column.getValueAt(rowIndex);
            }

            // The secondary column is read with the base row index, so it must belong to the base
            // table. In the demo the second employee row holds 33, the department key column finds
            // 33 at row 1, and the department name is read from row 1.
            final Relation relation = relations.get(column.getTableModel());
            final Column secondary = relation.getSecondary();
            final Object key = secondary.getValueAt(rowIndex);
            // A null key yields null without a lookup; a key with no matching row is reported on
            // standard error and also yields null.
            if (key != null) {
                final Column primary = relation.getPrimary();
                final Integer foundRowIndex = lookup(primary, key);
                if (foundRowIndex != null) {
                    return column.getValueAt(foundRowIndex);
                } else {
                    System.err.println("Could not find value " + key  + " in " + primary);
                    return null;
                }
            }

            return null;
        }


    }

    /**
     * The last employee has no department id, so its joined department name is null and prints as
     * n.a.; department 35 has no employee and does not appear, because rows follow the employee
     * table.
     */
    public static void main(String[] args) {
        String[] columnNames = new String[]{ "LastName", "DepartmentID" };
        Class<?>[] columnTypes = new Class[]{ String.class, Integer.class };
        Object[][] rowData = new Object[][] {
                { "Rafferty", 31 },
                { "Jones", 33 },
                { "Steinberg", 33 },
                { "Robinson", 34 },
                { "Smith", 34 },
                { "John", null }
        };
        TableModel employees = new SimpleTableModel(columnNames, columnTypes, rowData);

        columnNames = new String[]{ "DepartmentID", "DepartmentName" };
        columnTypes = new Class[]{ Integer.class, String.class };
        rowData = new Object[][] {
                { 31, "Sales" },
                { 33, "Engineering" },
                { 34, "Clerical" },
                { 35, "Marketing" }
        };
        TableModel departments = new SimpleTableModel(columnNames, columnTypes, rowData);

        InMemoryDatabase.Relation[] relations = new InMemoryDatabase.Relation[] {
                new InMemoryDatabase.Relation(new Column(departments, 0), new Column(employees, 1))
        };
        Column[] columns = new Column[] {
                new Column(employees, 0),
                new Column(departments, 1),
        };

        InMemoryDatabase inMemoryDatabase = new InMemoryDatabase();
        TableModel employeesDepartments = inMemoryDatabase.leftOuterSemiJoin(employees, relations, columns);
        print(employeesDepartments, 1000);
    }

    /**
     * Prints column names, then simple class names, then up to maxRows rows; each cell is cut to
     * at most 19 characters and right-aligned in 20, so neighbouring cells keep at least one space
     * between them, and nulls print as n.a.
     */
    public static void print(TableModel tableModel, int maxRows) {
        final int columnCount = tableModel.getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            final String name = tableModel.getColumnName(i);
            System.out.printf("%20s", StringUtils.abbreviate(name != null ? name : "n.a.", 19));
        }
        System.out.println();
        for (int i = 0; i < columnCount; i++) {
            final String name = tableModel.getColumnClass(i).getSimpleName();
            System.out.printf("%20s", StringUtils.abbreviate(name != null ? name : "n.a.", 19));
        }
        System.out.println();
        for (int i = 0; i < tableModel.getRowCount() && i < maxRows; i++) {
            for (int j = 0; j < columnCount; j++) {
                final Object valueAt = tableModel.getValueAt(i, j);
                final String string = valueAt != null ? valueAt.toString() : "n.a.";
                System.out.printf("%20s", StringUtils.abbreviate(string, 19));
            }
            System.out.println();
        }
    }

}
