/*
 * Describes tab-delimited text with the type "TabDelimited" and a TabDelimitedFileFilter; the file
 * and URL overloads both return a new TabDelimitedDataSource, the counterpart of the
 * comma-separated format's source.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.TabDelimitedDataSource;
import com.daltevex.util.file.filter.TabDelimitedFileFilter;

import java.io.File;
import java.net.URL;

/**
 * Tab-delimited text.
 */
public class TabDelimitedDataFormat extends FileURLDataFormat {

    public TabDelimitedDataFormat() {
        super("TabDelimited", new TabDelimitedFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new TabDelimitedDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new TabDelimitedDataSource(url);
    }
}
