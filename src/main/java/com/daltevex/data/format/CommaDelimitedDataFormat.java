/*
 * Describes comma-separated text for FileURLDataFormat with the type "CommaDelimited" and a
 * CommaDelimitedFileFilter.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.CommaDelimitedDataSource;
import com.daltevex.util.file.filter.CommaDelimitedFileFilter;

import java.io.File;
import java.net.URL;

/**
 * Comma-separated text.
 */
public class CommaDelimitedDataFormat extends FileURLDataFormat {

    public CommaDelimitedDataFormat() {
        super("CommaDelimited", new CommaDelimitedFileFilter());
    }

    /**
     * Each call builds a new CommaDelimitedDataSource; the URL overload below does the same for
     * remote input.
     */
    public DataSource getDataSource(final File file) {
        return new CommaDelimitedDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new CommaDelimitedDataSource(url);
    }
}
