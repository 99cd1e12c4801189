/*
 * Registers Access databases under the type "MicrosoftAccess" with a MicrosoftAccessFileFilter;
 * both overloads create a new MicrosoftAccessDataSource for the given file or URL and return it as
 * a DataSource.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.MicrosoftAccessDataSource;
import com.daltevex.util.file.filter.MicrosoftAccessFileFilter;

import java.io.File;
import java.net.URL;

/**
 * Microsoft Access databases.
 */
public class MicrosoftAccessDataFormat extends FileURLDataFormat {

    public MicrosoftAccessDataFormat() {
        super("MicrosoftAccess", new MicrosoftAccessFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new MicrosoftAccessDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new MicrosoftAccessDataSource(url);
    }
}
