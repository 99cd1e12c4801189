package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.ZipDataSource;
import com.daltevex.util.file.filter.ZipFileFilter;

import java.io.File;
import java.net.URL;

/**
 * Zip archives: their contents, or the tables of a Lipper asset archive.
 */
public class ZipDataFormat extends FileURLDataFormat {

    public ZipDataFormat() {
        super("Zip", new ZipFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new ZipDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new ZipDataSource(url);
    }
}
