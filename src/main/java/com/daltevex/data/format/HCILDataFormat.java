/*
 * Binds TM3 files to the type "HCIL" and an HCILFileFilter; each getDataSource call returns a new
 * HCILDataSource over the given file or URL, so no source is shared.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.HCILDataSource;
import com.daltevex.util.file.filter.HCILFileFilter;

import java.io.File;
import java.net.URL;

/**
 * HCIL TreeMap TM3 files.
 */
public class HCILDataFormat extends FileURLDataFormat {

    public HCILDataFormat() {
        super("HCIL", new HCILFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new HCILDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new HCILDataSource(url);
    }
}
