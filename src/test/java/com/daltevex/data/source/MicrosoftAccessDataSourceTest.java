/*
 * Creates an Access 2010 database with Jackcess, holding a Funds table with text, long and short
 * date columns and two rows, one of them mostly null. It then loads the file through
 * DataSourceFactory by its .accdb extension and checks the column names, classes and values.
 */
package com.daltevex.data.source;

import com.healthmarketscience.jackcess.ColumnBuilder;
import com.healthmarketscience.jackcess.DataType;
import com.healthmarketscience.jackcess.Database;
import com.healthmarketscience.jackcess.DatabaseBuilder;
import com.healthmarketscience.jackcess.Table;
import com.healthmarketscience.jackcess.TableBuilder;

import java.io.File;
import java.util.Date;

import javax.swing.table.TableModel;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MicrosoftAccessDataSourceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void testLoad() throws Exception {
        final File file = new File(folder.getRoot(), "funds.accdb");
        final Database database = DatabaseBuilder.create(Database.FileFormat.V2010, file);
        final Table table = new TableBuilder("Funds").addColumn(new ColumnBuilder("Name", DataType.TEXT))
                .addColumn(new ColumnBuilder("Size", DataType.LONG))
                .addColumn(new ColumnBuilder("Start", DataType.SHORT_DATE_TIME)).toTable(database);
        table.addRow("a", 3, new Date(0));
        // A row with null size and start checks that empty cells neither drop the row nor stop the
        // load.
        table.addRow("b", null, null);
        // Closing writes the database out before DataSourceFactory opens the same file.
        database.close();

        final TableModel tableModel = DataSourceFactory.getDataSource(file).load(null);
        Assert.assertEquals(2, tableModel.getRowCount());
        Assert.assertEquals("Start", tableModel.getColumnName(2));
        // A LONG column reaches the table as Integer, and a SHORT_DATE_TIME column reaches it as
        // Date.
        Assert.assertEquals(Integer.class, tableModel.getColumnClass(1));
        Assert.assertEquals(Date.class, tableModel.getColumnClass(2));
        Assert.assertEquals(3, tableModel.getValueAt(0, 1));
        Assert.assertEquals("b", tableModel.getValueAt(1, 0));
    }
}
