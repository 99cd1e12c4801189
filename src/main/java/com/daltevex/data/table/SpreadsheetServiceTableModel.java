package com.daltevex.data.table;

import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.Cell;
import com.google.gdata.data.spreadsheet.CellEntry;
import com.google.gdata.data.spreadsheet.CellFeed;
import com.google.gdata.util.ServiceException;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The cells of a Google Spreadsheets worksheet, read from its cell feed: the first row gives the column names, the
 * rows below are the values. A column whose cells all hold numbers gives Doubles, any other column the cells' text.
 */
public class SpreadsheetServiceTableModel extends AbstractTableModel {

    private final Map<Integer, String> columnNames = new HashMap<Integer, String>();
    private final Cell[][] cells;
    private final boolean[] textColumns;

    /**
     * @param spreadsheetService service, logged in
     * @param cellFeedUrl        URL of a worksheet's cell feed
     */
    public SpreadsheetServiceTableModel(final SpreadsheetService spreadsheetService, final URL cellFeedUrl) throws IOException, ServiceException {
        final CellFeed cellFeed = spreadsheetService.getFeed(cellFeedUrl, CellFeed.class);
        int rowCount = 0;
        int columnCount = 0;
        for (CellEntry cellEntry : cellFeed.getEntries()) {
            rowCount = Math.max(rowCount, cellEntry.getCell().getRow() - 1);
            columnCount = Math.max(columnCount, cellEntry.getCell().getCol());
        }
        cells = new Cell[rowCount][columnCount];
        textColumns = new boolean[columnCount];
        for (CellEntry cellEntry : cellFeed.getEntries()) {
            final Cell cell = cellEntry.getCell();
            final int column = cell.getCol() - 1;
            if (cell.getRow() == 1) {
                columnNames.put(column, cell.getValue());
            } else {
                cells[cell.getRow() - 2][column] = cell;
                textColumns[column] |= cell.getNumericValue() == null;
            }
        }
    }

    public int getRowCount() {
        return cells.length;
    }

    public int getColumnCount() {
        return textColumns.length;
    }

    @Override
    public String getColumnName(final int column) {
        return columnNames.containsKey(column) ? columnNames.get(column) : super.getColumnName(column);
    }

    @Override
    public Class getColumnClass(final int column) {
        return textColumns[column] ? String.class : Double.class;
    }

    public Object getValueAt(final int row, final int column) {
        final Cell cell = cells[row][column];
        if (cell == null) {
            return null;
        }
        return textColumns[column] ? cell.getValue() : (Object) cell.getNumericValue().doubleValue();
    }
}
