package com.daltevex.data.table;

import java.util.ArrayList;
import java.util.List;

import org.odftoolkit.odfdom.doc.table.OdfTable;
import org.odftoolkit.odfdom.doc.table.OdfTableCell;
import org.odftoolkit.odfdom.doc.table.OdfTableRow;

/**
 * Table model of a sheet of an OpenDocument spreadsheet. The first row gives the column names (up to the first empty
 * cell), the rows below it up to the first empty row the values: numbers, percentages and currencies as Double, dates
 * and times as Date, booleans as Boolean, other cells as their text, empty text as no value. A column's class is the class of its values, or
 * Object if they differ.
 */
public class ODFTableTableModel extends AbstractTableModel {

    private final List<String> columnNames = new ArrayList<String>();
    private final List<Object[]> rows = new ArrayList<Object[]>();
    private final Class[] columnClasses;

    public ODFTableTableModel(final OdfTable table) {
        final OdfTableRow header = table.getRowByIndex(0);
        for (int j = 0; j < header.getCellCount(); j++) {
            final Object name = getCellValue(header.getCellByIndex(j));
            if (name == null) {
                break;
            }
            columnNames.add(name.toString());
        }
        for (int i = 1; i < table.getRowCount(); i++) {
            final OdfTableRow row = table.getRowByIndex(i);
            final Object[] values = new Object[columnNames.size()];
            boolean isEmpty = true;
            for (int j = 0; j < values.length && j < row.getCellCount(); j++) {
                values[j] = getCellValue(row.getCellByIndex(j));
                isEmpty = isEmpty && values[j] == null;
            }
            if (isEmpty) {
                break;
            }
            rows.add(values);
        }
        columnClasses = new Class[columnNames.size()];
        for (int j = 0; j < columnClasses.length; j++) {
            for (Object[] values : rows) {
                if (values[j] != null) {
                    columnClasses[j] = columnClasses[j] == null || columnClasses[j] == values[j].getClass()
                            ? values[j].getClass() : Object.class;
                }
            }
            if (columnClasses[j] == null) {
                columnClasses[j] = Object.class;
            }
        }
    }

    private static Object getCellValue(final OdfTableCell cell) {
        final String valueType = cell.getValueType();
        if (valueType == null) {
            return null;
        } else if (valueType.equals("float")) {
            return cell.getDoubleValue();
        } else if (valueType.equals("percentage")) {
            return cell.getPercentageValue();
        } else if (valueType.equals("currency")) {
            return cell.getCurrencyValue();
        } else if (valueType.equals("date")) {
            return cell.getDateValue().getTime();
        } else if (valueType.equals("time")) {
            return cell.getTimeValue().getTime();
        } else if (valueType.equals("boolean")) {
            return cell.getBooleanValue();
        }
        final String text = cell.getStringValue();
        return text == null || text.length() == 0 ? null : text;
    }

    @Override
    public String getColumnName(final int column) {
        return columnNames.get(column);
    }

    @Override
    public Class<?> getColumnClass(final int column) {
        return columnClasses[column];
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public Object getValueAt(final int rowIndex, final int columnIndex) {
        return rows.get(rowIndex)[columnIndex];
    }
}
