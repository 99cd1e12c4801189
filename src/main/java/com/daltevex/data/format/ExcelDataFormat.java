/*
 * Registers Excel workbooks under the type "Excel" with an ExcelFileFilter, and turns a file or
 * URL into a fresh ExcelDataSource; the format keeps no state beyond the type and filter held by
 * its base class.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.ExcelDataSource;
import com.daltevex.util.file.filter.ExcelFileFilter;

import java.io.File;
import java.net.URL;

/**
 * Microsoft Excel workbooks.
 */
public class ExcelDataFormat extends FileURLDataFormat {

    public ExcelDataFormat() {
        super("Excel", new ExcelFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new ExcelDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new ExcelDataSource(url);
    }
}
