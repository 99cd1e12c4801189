/*
 * Fixed name and extension for OpenDocument spreadsheets; both methods return constants, so every
 * instance behaves alike.
 */
package com.daltevex.util.file.filter;

/**
 * Accepts OpenDocument Spreadsheet files (*.ods).
 */
public class ODFSpreadsheetFileFilter extends AbstractFileFilter {

    @Override
    public String getDefaultExtension() {
        return "ods";
    }

    @Override
    public String getName() {
        return "OpenDocument Spreadsheet";
    }

}
