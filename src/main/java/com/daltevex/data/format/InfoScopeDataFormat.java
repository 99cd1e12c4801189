/*
 * Maps InfoScope documents to the type "InfoScope" and an InfoScopeFileFilter; the file and URL
 * overloads differ only in the argument they forward to the matching InfoScopeDataSource
 * constructor.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.InfoScopeDataSource;
import com.daltevex.util.file.filter.InfoScopeFileFilter;

import java.io.File;
import java.net.URL;

/**
 * InfoScope documents.
 */
public class InfoScopeDataFormat extends FileURLDataFormat {

    public InfoScopeDataFormat() {
        super("InfoScope", new InfoScopeFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new InfoScopeDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new InfoScopeDataSource(url);
    }
}
