/*
 * Wraps another DataModel and retypes its String columns once, in the constructor, by parsing
 * every available cell; the chosen classes are kept in columnClasses. getValueAt then converts
 * each value from its trimmed text as it is read, while counts, names and availability come
 * straight from the wrapped model.
 */
package com.daltevex.data;

/**
 * View of a data model read as text that gives its numeric columns their number class: a column of strings whose
 * values all read as integers becomes an Integer column, one whose values all read as numbers a Double column, its
 * values converted. Other columns are left as they are.
 */
public class AutoTypeDataModel extends AbstractDataModel {

    private final DataModel dataModel;

    /**
     * One class per column, fixed at construction; values changed later in the wrapped model are
     * not checked again.
     */
    private final Class[] columnClasses;

    public AutoTypeDataModel(final DataModel dataModel) {
        this.dataModel = dataModel;
        columnClasses = new Class[dataModel.getColumnCount()];
        for (int column = 0; column < columnClasses.length; column++) {
            columnClasses[column] = dataModel.getColumnClass(column);
            if (columnClasses[column] == String.class) {
                boolean isInteger = true;
                boolean isDouble = true;
                boolean isEmpty = true;
                // Stops at the first value that is not a number. Example: "3" then "4.5" fails
                // Integer.parseInt but passes Double.parseDouble, so isInteger turns false and the
                // column becomes Double; "3" then "x" leaves it String.
                for (int row = 0; row < dataModel.getRowCount() && isDouble; row++) {
                    if (dataModel.isAvailable(row, column)) {
                        final String text = dataModel.getValueAt(row, column).toString().trim();
                        isEmpty = false;
                        try {
                            Integer.parseInt(text);
                        } catch (NumberFormatException e) {
                            isInteger = false;
                            try {
                                Double.parseDouble(text);
                            } catch (NumberFormatException e2) {
                                isDouble = false;
                            }
                        }
                    }
                }
                // A column with no available cell stays String, since no value was there to judge
                // it by.
                if (!isEmpty && isDouble) {
                    columnClasses[column] = isInteger ? Integer.class : Double.class;
                }
            }
        }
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
        return columnClasses[column];
    }

    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final Object value = dataModel.getValueAt(rowIndex, columnIndex);
        // Missing cells and columns whose class was left unchanged pass through without
        // conversion.
        if (value == null || columnClasses[columnIndex] == dataModel.getColumnClass(columnIndex)) {
            return value;
        }
        final String text = value.toString().trim();
        // The cast to Object keeps the conditional from unboxing both branches to double, which
        // would turn an Integer column's values into Doubles.
        return columnClasses[columnIndex] == Integer.class ? (Object) Integer.valueOf(text) : Double.valueOf(text);
    }

    /**
     * Delegates instead of testing getValueAt, so checking availability never parses a value.
     */
    @Override
    public boolean isAvailable(final int rowIndex, final int columnIndex) {
        return dataModel.isAvailable(rowIndex, columnIndex);
    }

}
