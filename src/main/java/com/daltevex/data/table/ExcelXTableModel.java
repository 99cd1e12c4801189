/*
 * Exposes an Apache POI sheet as a table. The first row gives the column names, an optional second
 * row gives type names, and the rows after that are data up to the first fully blank row. Values
 * are read from the sheet on every getValueAt call. Each one is converted by that column's typemap
 * builder when there is one, and otherwise by the cell's own type. Column classes are settled in
 * the constructor: a builder's type where one is given, otherwise the class inferred from the
 * data, then narrowed to Integer when every number is whole. Any failure during construction
 * becomes a RuntimeException naming the sheet.
 */
package com.daltevex.data.table;

import com.daltevex.data.typemap.DefaultTypemapModel;
import com.daltevex.data.typemap.InvalidValueException;
import com.daltevex.data.typemap.TypemapModel;
import com.daltevex.util.logging.Logging;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;

public class ExcelXTableModel extends AbstractTableModel {
    private Sheet sheet;
    /**
     * Maps a model column to its sheet column. Header cells that are blank or have no value are
     * skipped, so a gap in the header drops that sheet column.
     */
    private List<Integer> columnIndices;
    /**
     * Maps a model row to its sheet row number.
     */
    private List<Integer> rowIndices;
    private List<String> columnNames;
    private List<Class> columnClasses;
    /**
     * Null when there is no valid type row; otherwise it holds one builder per column.
     */
    private TypemapModel.Builder[] builders;

    public ExcelXTableModel(Sheet sheet) {
        try {
            this.sheet = sheet;

            columnIndices = new ArrayList<Integer>();
            rowIndices = new ArrayList<Integer>();
            columnNames = new ArrayList<String>();
            columnClasses = new ArrayList<Class>();

            Row row = sheet.getRow(sheet.getFirstRowNum());
            short firstCellNum = row.getFirstCellNum();
            short lastCellNum = row.getLastCellNum();
            // getLastCellNum is one past the last cell, hence the strict comparison.
            for (short i = firstCellNum; i < lastCellNum; i++) {
                Cell cell = row.getCell(i);
                if (cell != null && cell.getCellType() != Cell.CELL_TYPE_BLANK) {
                    // builders is still null here, so the header is read by cell type.
                    Object value = getCellValue(cell.getColumnIndex(), cell);
                    if (value != null) {
                        columnNames.add(value.toString());
                        columnIndices.add(cell.getColumnIndex());
                        columnClasses.add(Object.class);
                    }
                }
            }

            // The second row may hold type names for each column
            row = sheet.getRow(sheet.getFirstRowNum() + 1);

            // The second row counts as a type row only if every non-blank cell names a type the
            // typemap knows. A single unknown name makes it the first data row instead.
            boolean hasTypes = row != null;
            TypemapModel typemapModel = new DefaultTypemapModel();
            firstCellNum = hasTypes ? row.getFirstCellNum() : 0;
            lastCellNum = hasTypes ? row.getLastCellNum() : 0;
            for (short i = firstCellNum; i < lastCellNum; i++) {
                Cell cell = row.getCell(i);
                if (cell != null && cell.getCellType() != Cell.CELL_TYPE_BLANK) {
                    Object value = getCellValue(cell.getColumnIndex(), cell);
                    if (value != null && typemapModel.findBuilder(value.toString()) == null) {
                        hasTypes = false;
                        break;
                    }
                }
            }

            if (hasTypes) {
                builders = new TypemapModel.Builder[getColumnCount()];
                // A type cell that is absent, blank or has no value defaults to the String
                // builder.
                for (int columnNumber = 0; columnNumber < getColumnCount(); columnNumber++) {
                    Cell cell = row.getCell(columnIndices.get(columnNumber));

                    final TypemapModel.Builder builder;
                    if (cell != null && cell.getCellType() != Cell.CELL_TYPE_BLANK) {
                        Object value = getCellValue(cell.getColumnIndex(), cell);
                        if (value != null) {
                            builder = typemapModel.getBuilder(value.toString());
                        } else {
                            builder = typemapModel.getBuilder("String");
                        }
                    } else {
                        builder = typemapModel.getBuilder("String");
                    }

                    builders[columnNumber] = builder;
                    columnClasses.set(columnNumber, builder.getType());
                }
            }

            // Data starts two rows after the first row when there is a type row, and one row after
            // it otherwise. The loop stops at the first row that is missing or entirely blank, so
            // rows after such a gap are ignored.
            for (int i = hasTypes ? sheet.getFirstRowNum() + 2 : sheet.getFirstRowNum() + 1; i <= sheet.getLastRowNum(); i++) {
                Row currentRow = sheet.getRow(i);
                boolean isEmpty = true;
                if (currentRow != null) {
                    for (Cell cell : currentRow) {
                        if (cell.getCellType() != Cell.CELL_TYPE_BLANK) {
                            isEmpty = false;
                            break;
                        }
                    }
                }

                if (isEmpty) {
                    break;
                }

                rowIndices.add(i);
            }

            if (getRowCount() > 0) {
                for (int columnNumber = 0; columnNumber < getColumnCount(); columnNumber++) {
                    // Inference runs only for columns without a builder, and only when there is at
                    // least one data row.
                    if (builders == null || builders[columnNumber] == null) {

                        Class columnClass = getColumnClass(columnNumber);

                        // The class of the first value that is neither null nor empty becomes the
                        // candidate.
                        for (int rowNumber = 0; rowNumber < getRowCount(); rowNumber++) {
                            Object value = getValueAt(rowNumber, columnNumber);
                            if (value != null && !value.equals("")) {
                                columnClass = value.getClass();
                                break;
                            }
                        }

                        // Any other class among non-empty values demotes the column to Object.
                        // Example: Double, Double, String gives Object.
                        for (int rowNumber = 0; rowNumber < getRowCount(); rowNumber++) {
                            Object value = getValueAt(rowNumber, columnNumber);
                            if (value != null && !value.equals("") && value.getClass() != columnClass) {
                                columnClass = Object.class;
                                break;
                            }
                        }

                        // In every column whose class is not String, empty-string cells are
                        // overwritten in the sheet with a null string value, which changes the
                        // workbook itself.
                        if (columnClass != String.class) {
                            for (int rowNumber = 0; rowNumber < getRowCount(); rowNumber++) {
                                Object value = getValueAt(rowNumber, columnNumber);
                                if (value != null && value.equals("")) {
                                    getCell(rowNumber, columnNumber).setCellValue((RichTextString) null);
                                }
                            }
                        }

                        columnClasses.set(columnNumber, columnClass);
                    }
                }
            }

            // Runs after inference, because it narrows only Number classes that inference has
            // produced.
            detectIntegerColumns();
        } catch (Exception e) {
            throw new RuntimeException("Cannot read sheet " + sheet.getSheetName(), e);
        }
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        return columnClasses.get(columnIndex);
    }

    public int getColumnCount() {
        return columnIndices.size();
    }

    @Override
    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    public int getRowCount() {
        return rowIndices.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return getCellValue(columnIndex, getCell(rowIndex, columnIndex));
    }

    private Object getCellValue(int columnIndex, Cell cell) {
        if (cell != null) {
            return getCellValueByType(columnIndex, cell, cell.getCellType());
        } else {
            return null;
        }
    }

    private Object getCellValueByType(int columnIndex, Cell cell, int cellType) {
        // The untyped path is used while builders is still null, which includes reading the header
        // and type rows. It is also used for a column index beyond builders or a column without a
        // builder.
        if (builders == null || builders.length-1 < columnIndex || builders[columnIndex] == null) {
            try {
                switch (cellType) {
                    case Cell.CELL_TYPE_BLANK:
                        return null;
                    case Cell.CELL_TYPE_BOOLEAN:
                        return cell.getBooleanCellValue();
                    case Cell.CELL_TYPE_ERROR:
                        return null;
                    case Cell.CELL_TYPE_FORMULA:
                        // Formulas are not evaluated; the cached result is read again under its
                        // own cell type.
                        return getCellValueByType(columnIndex, cell, cell.getCachedFormulaResultType());
                    case Cell.CELL_TYPE_NUMERIC:
                        if (DateUtil.isCellDateFormatted(cell)) {
                            return cell.getDateCellValue();
                        } else {
                            double value = cell.getNumericCellValue();
                            if (!Double.isInfinite(value)) {
                                // The size check covers calls made before the column classes have
                                // been filled in. Integer columns are set only by
                                // detectIntegerColumns, and for them 3.0 comes back as 3.
                                if (columnClasses.size() > columnIndex && columnClasses.get(columnIndex) == Integer.class) {
                                    return (int) value;
                                } else {
                                    return value;
                                }
                            } else {
                                // Infinite numbers are printed and read as null.
                                System.err.println(cell + " " + cell.getNumericCellValue());
                                return null;
                            }
                        }
                    case Cell.CELL_TYPE_STRING:
                        String value = cell.getRichStringCellValue().getString();
                        if (value != null) {
                            return value.trim();
                        } else {
                            return null;
                        }
                }
            } catch (RuntimeException e) {
                // The exception is rethrown only when Logging reports true; otherwise the cell
                // reads as null.
                if (Logging.getInstance().process(e)) {
                    throw e;
                }
            }

            return null;
        } else {
            try {
                switch (cellType) {
                    case Cell.CELL_TYPE_BLANK:
                        return null;
                    case Cell.CELL_TYPE_BOOLEAN:
                        // On the builder path every cell is turned into text and passed to the
                        // builder's create.
                        return builders[columnIndex].create(Boolean.toString(cell.getBooleanCellValue()));
                    case Cell.CELL_TYPE_ERROR:
                        return null;
                    case Cell.CELL_TYPE_FORMULA:
                        return getCellValueByType(columnIndex, cell, cell.getCachedFormulaResultType());
                    case Cell.CELL_TYPE_NUMERIC:
                        double numericCellValue = cell.getNumericCellValue();
                        // Whole numbers are written without a fraction, so 42.0 becomes "42" and
                        // 42.5 becomes "42.5".
                        if (numericCellValue == (long) numericCellValue) {
                            return builders[columnIndex].create(Long.toString((long) numericCellValue));
                        } else {
                            return builders[columnIndex].create(Double.toString(numericCellValue));
                        }
                    case Cell.CELL_TYPE_STRING:
                        try {
                            return builders[columnIndex].create(cell.getStringCellValue());
                        } catch (NumberFormatException e) {
                            // The message gives the cell in A1 form, for example B7, and names the
                            // sheet.
                            throw new InvalidValueException(
                                    "Incorrect numeric value \"" + cell.getStringCellValue() + "\" in cell " +
                                            new CellReference(cell.getRowIndex(), cell.getColumnIndex()).formatAsString() +
                                            " of sheet " + sheet.getSheetName(), e);
                        }
                }
            } catch (RuntimeException e) {
                // Any other runtime failure is wrapped with its cell reference; it is rethrown or
                // turned into null depending on Logging.
                final InvalidValueException invalidValueException = new InvalidValueException(
                        "Incorrect value in cell " +
                                new CellReference(cell.getRowIndex(), cell.getColumnIndex()).formatAsString() +
                                " of sheet " + sheet.getSheetName(), e);
                if (Logging.getInstance().process(invalidValueException)) {
                    throw new RuntimeException(invalidValueException);
                } else {
                    return null;
                }
            } catch (InvalidValueException e) {
                if (Logging.getInstance().process(e)) {
                    throw new RuntimeException(e.getMessage(), e);
                } else {
                    return null;
                }
            }
            return null;
        }
    }

    private Cell getCell(int rowIndex, int columnIndex) {
        // Returns null when the sheet row is absent.
        Row row = sheet.getRow(rowIndices.get(rowIndex));
        return row != null ? row.getCell(columnIndices.get(columnIndex)) : null;
    }

    private void detectIntegerColumns() {
        boolean changed = false;
        // Columns with a builder keep the builder's type.
        for (int i = 0; i < getColumnCount(); i++) {
            if (builders == null || builders[i] == null) {
                if (isIntegerColumn(i)) {
                    setIntegerColumn(i);
                }
            }
        }

        if (changed) {
            fireTableDataChanged();
        }
    }

    private void setIntegerColumn(int columnIndex) {
        columnClasses.set(columnIndex, Integer.class);
    }

    /**
     * True only for a Number class other than Integer where every non-null value has intValue
     * equal to doubleValue. So 3.0 passes, while 2.5 fails, and so does 3e9 because its int
     * conversion saturates. A column whose values are all null also returns true.
     */
    private boolean isIntegerColumn(int columnIndex) {
        Class clazz = getColumnClass(columnIndex);
        if (clazz != Integer.class && Number.class.isAssignableFrom(clazz)) {
            for (int i = 0; i < getRowCount(); i++) {
                Object o = getValueAt(i, columnIndex);
                if (o != null) {
                    if (o instanceof Number) {
                        Number number = (Number) o;
                        if (number.intValue() == number.doubleValue()) {
                            continue;
                        }
                    } else if (o instanceof Integer) {
                        continue;
                    }
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }
}
