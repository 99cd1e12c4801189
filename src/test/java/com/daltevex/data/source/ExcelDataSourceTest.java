/*
 * Writes XLS and XLSX workbooks with Apache POI and checks which sheet the data source reads: the
 * first sheet by default, a sheet named TreeMap Data when there is one, or the sheet kept in the
 * sheet attribute of a saved description.
 */
package com.daltevex.data.source;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.table.TableModel;

import nu.xom.Element;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelDataSourceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Writes sheets holding Name/Size columns; the first name is the sheet's name. */
    private File write(final Workbook workbook, final String name, final String... sheetNames) throws Exception {
        for (String sheetName : sheetNames) {
            final Sheet sheet = workbook.createSheet(sheetName);
            final Row header = sheet.createRow(0);
            header.createCell(0).setCellValue("Name");
            header.createCell(1).setCellValue("Size");
            // Rows 1 and 2 hold the sheet name and b, with sizes 1 and 2, so the value at row 0,
            // column 0 tells which sheet was read.
            for (int i = 1; i < 3; i++) {
                final Row row = sheet.createRow(i);
                row.createCell(0).setCellValue(i == 1 ? sheetName : "b");
                row.createCell(1).setCellValue(i);
            }
        }
        // The extension passed in goes with the workbook class: .xls for HSSF, .xlsx for XSSF.
        final File file = folder.newFile(name);
        final FileOutputStream stream = new FileOutputStream(file);
        workbook.write(stream);
        stream.close();
        return file;
    }

    @Test
    public void testFirstSheet() throws Exception {
        for (File file : new File[] {write(new HSSFWorkbook(), "a.xls", "First", "Second"),
                write(new XSSFWorkbook(), "a.xlsx", "First", "Second")}) {
            final TableModel tableModel = DataSourceFactory.getDataSource(file).load(null);
            Assert.assertEquals(2, tableModel.getRowCount());
            Assert.assertEquals("Size", tableModel.getColumnName(1));
            Assert.assertEquals("First", tableModel.getValueAt(0, 0));
            // Whole-number cells come back as Integer, not Double, in both formats.
            Assert.assertEquals(Integer.class, tableModel.getColumnClass(1));
            Assert.assertEquals(2, tableModel.getValueAt(1, 1));
        }
    }

    @Test
    public void testTreeMapDataSheet() throws Exception {
        // TreeMap Data is the second sheet, yet it is read instead of the first.
        final File file = write(new HSSFWorkbook(), "b.xls", "First", "TreeMap Data");
        Assert.assertEquals("TreeMap Data", DataSourceFactory.getDataSource(file).load(null).getValueAt(0, 0));
    }

    @Test
    public void testSheetAttribute() throws Exception {
        // Even with a TreeMap Data sheet present, the saved sheet attribute picks Second.
        final File file = write(new XSSFWorkbook(), "c.xlsx", "First", "Second", "TreeMap Data");
        final Element root = new Element("TreeMap");
        new ExcelDataSource(file, "Second").save(root);
        Assert.assertEquals("Second", root.getFirstChildElement("DataSource").getAttributeValue("sheet"));
        Assert.assertEquals("Second", DataSourceFactory.getDataSource(root).load(null).getValueAt(0, 0));
    }
}
