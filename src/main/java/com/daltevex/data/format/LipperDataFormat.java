/*
 * Binds Lipper archives to the type "Lipper" and a LipperFileFilter; each call of getDataSource
 * creates a new LipperDataSource from the file or URL passed in.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.LipperDataSource;
import com.daltevex.util.file.filter.LipperFileFilter;

import java.io.File;
import java.net.URL;

/**
 * Lipper fund data archives.
 */
public class LipperDataFormat extends FileURLDataFormat {

    public LipperDataFormat() {
        super("Lipper", new LipperFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new LipperDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new LipperDataSource(url);
    }
}
