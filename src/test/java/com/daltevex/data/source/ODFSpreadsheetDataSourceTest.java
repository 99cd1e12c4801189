/*
 * Builds an ODF spreadsheet with odfdom, with a header row, data rows and an empty row on its
 * first sheet and a second sheet named Other. It saves the spreadsheet as .ods and checks the
 * table ODFSpreadsheetDataSource reads, first from the default sheet and then from the sheet
 * picked by name.
 */
package com.daltevex.data.source;

import java.io.File;

import javax.swing.table.TableModel;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.odftoolkit.odfdom.doc.OdfSpreadsheetDocument;
import org.odftoolkit.odfdom.doc.table.OdfTable;

public class ODFSpreadsheetDataSourceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void testLoad() throws Exception {
        final OdfSpreadsheetDocument document = OdfSpreadsheetDocument.newSpreadsheetDocument();
        final OdfTable table = document.getTableList().get(0);
        // The header has a gap after Size, so Ignored is not a column. The empty fourth row ends
        // the data, so c is never read.
        final String[][] cells = {{"Name", "Size", null, "Ignored"}, {"a", "1.5"}, {"b", "x"}, {}, {"c", "3"}};
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                // A text that starts with a digit is written as a number and any other text as a
                // string. Null entries leave the cell blank.
                if (cells[i][j] != null && Character.isDigit(cells[i][j].charAt(0))) {
                    table.getCellByPosition(j, i).setDoubleValue(Double.valueOf(cells[i][j]));
                } else if (cells[i][j] != null) {
                    table.getCellByPosition(j, i).setStringValue(cells[i][j]);
                }
            }
        }
        OdfTable.newTable(document, 2, 1).setTableName("Other");
        document.getTableByName("Other").getCellByPosition(0, 0).setStringValue("Other");
        final File file = folder.newFile("a.ods");
        document.save(file);

        // First non-empty sheet: the first row names the columns up to the first empty cell, an empty row ends it
        final TableModel tableModel = DataSourceFactory.getDataSource(file).load(null);
        Assert.assertEquals(2, tableModel.getRowCount());
        // Only Name and Size are read as columns, because the header stops at its first empty
        // cell.
        Assert.assertEquals(2, tableModel.getColumnCount());
        Assert.assertEquals("Size", tableModel.getColumnName(1));
        Assert.assertEquals(String.class, tableModel.getColumnClass(0));
        // Name holds only strings and stays String. Size mixes the number 1.5 with the text x, so
        // its class is Object.
        Assert.assertEquals(Object.class, tableModel.getColumnClass(1));
        Assert.assertEquals(1.5, tableModel.getValueAt(0, 1));

        // The two-argument constructor picks the sheet by name instead of taking the first
        // non-empty one.
        Assert.assertEquals("Other", new ODFSpreadsheetDataSource(file, "Other").load(null).getColumnName(0));
    }
}
