/*
 * Checks how ExcelXTableModel reads a POI sheet whose first row names the columns: an optional
 * second row of type names sets the column classes and converts cells to them, and otherwise the
 * classes come from the values. The row helper builds each sheet in memory.
 */
package com.daltevex.data.table;

import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.Assert;
import org.junit.Test;

public class ExcelXTableModelTest {

    /**
     * Sets each cell by its Java type; a null leaves the cell uncreated.
     */
    private static void row(final Sheet sheet, final int index, final Object... values) {
        final Row row = sheet.createRow(index);
        for (int i = 0; i < values.length; i++) {
            if (values[i] instanceof Double) {
                row.createCell(i).setCellValue((Double) values[i]);
            } else if (values[i] == null) {
                continue;
            } else if (values[i] instanceof Date) {
                row.createCell(i).setCellValue((Date) values[i]);
                // Excel keeps a date as a number, so the cell needs a style with a data format to
                // read back as a date.
                final CellStyle style = sheet.getWorkbook().createCellStyle();
                style.setDataFormat((short) 14);
                row.getCell(i).setCellStyle(style);
            } else {
                row.createCell(i).setCellValue((String) values[i]);
            }
        }
    }

    @Test
    public void buildsTheValuesOfATypeRow() {
        final Sheet sheet = new HSSFWorkbook().createSheet("Data");
        row(sheet, 0, "Name", "Value", "Count");
        row(sheet, 1, "String", "Double", "Integer");
        row(sheet, 2, "a", 1.5, "7");
        row(sheet, 3, "b", "oops", 3.0);
        final ExcelXTableModel model = new ExcelXTableModel(sheet);
        Assert.assertEquals(2, model.getRowCount());
        Assert.assertEquals(Double.class, model.getColumnClass(1));
        Assert.assertEquals(1.5, model.getValueAt(0, 1));
        // "oops" can't become a Double and reads null; the Integer column turns both the text "7"
        // and the number 3.0 into Integer values.
        Assert.assertNull(model.getValueAt(1, 1));
        Assert.assertEquals(7, model.getValueAt(0, 2));
        Assert.assertEquals(3, model.getValueAt(1, 2));
    }

    @Test
    public void typeRowFollowsTheHeaderColumns() {
        final Sheet sheet = new HSSFWorkbook().createSheet("Data");
        row(sheet, 0, "Name", null, "Value");
        row(sheet, 1, "String", null, "Double", "Integer");
        row(sheet, 2, "a", "not a column", "1.5");
        final ExcelXTableModel model = new ExcelXTableModel(sheet);
        // The empty header cell drops column 1, and the type row goes by header position, so
        // "Double" lands on Value and the extra "Integer" is ignored.
        Assert.assertEquals(1, model.getRowCount());
        Assert.assertEquals(2, model.getColumnCount());
        Assert.assertEquals(Double.class, model.getColumnClass(1));
        Assert.assertEquals(1.5, model.getValueAt(0, 1));
    }

    @Test
    public void detectsTheColumnClassesWithoutATypeRow() {
        final Workbook workbook = new HSSFWorkbook();
        final Sheet sheet = workbook.createSheet("Data");
        final Date day = new Date(100, 0, 2);
        row(sheet, 0, "Name", "N", "Mixed", "When");
        row(sheet, 1, "a", 1.0, 1.5, day);
        row(sheet, 2, "b", "", "t", day);
        row(sheet, 4, "after the blank row");
        final ExcelXTableModel model = new ExcelXTableModel(sheet);
        // Row 3 is never created, so reading stops at that blank row and the text in row 4 is not
        // counted.
        Assert.assertEquals(2, model.getRowCount());
        Assert.assertEquals(String.class, model.getColumnClass(0));
        // Whole numbers give Integer and the empty string reads null; the mix of 1.5 and "t" falls
        // back to Object.
        Assert.assertEquals(Integer.class, model.getColumnClass(1));
        Assert.assertEquals(1, model.getValueAt(0, 1));
        Assert.assertNull(model.getValueAt(1, 1));
        Assert.assertEquals(Object.class, model.getColumnClass(2));
        Assert.assertEquals(Date.class, model.getColumnClass(3));
        Assert.assertEquals(day, model.getValueAt(1, 3));
    }

}
