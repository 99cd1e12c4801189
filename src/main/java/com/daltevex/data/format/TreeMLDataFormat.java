/*
 * Registers TreeML files under the type "TreeML" with a TreeMLFileFilter; each getDataSource call
 * returns a new TreeMLDataSource reading the given file or URL.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.TreeMLDataSource;
import com.daltevex.util.file.filter.TreeMLFileFilter;

import java.io.File;
import java.net.URL;

/**
 * TreeML files.
 */
public class TreeMLDataFormat extends FileURLDataFormat {

    public TreeMLDataFormat() {
        super("TreeML", new TreeMLFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new TreeMLDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new TreeMLDataSource(url);
    }
}
