/*
 * Registers OpenDocument spreadsheets under the type "ODFSpreadsheet" with an
 * ODFSpreadsheetFileFilter; each getDataSource overload forwards its file or URL to a new
 * ODFSpreadsheetDataSource and returns it as a plain DataSource.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.ODFSpreadsheetDataSource;
import com.daltevex.util.file.filter.ODFSpreadsheetFileFilter;

import java.io.File;
import java.net.URL;

/**
 * OpenDocument spreadsheets.
 */
public class ODFSpreadsheetDataFormat extends FileURLDataFormat {

    public ODFSpreadsheetDataFormat() {
        super("ODFSpreadsheet", new ODFSpreadsheetFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new ODFSpreadsheetDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new ODFSpreadsheetDataSource(url);
    }
}
