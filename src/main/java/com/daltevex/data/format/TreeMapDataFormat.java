/*
 * Registers TreeMap documents under the type "TreeMap" with a TreeMapFileFilter; both
 * getDataSource overloads return a new TreeMapDataSource over the file or URL passed in.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.TreeMapDataSource;
import com.daltevex.util.file.filter.TreeMapFileFilter;

import java.io.File;
import java.net.URL;

/**
 * TreeMap documents.
 */
public class TreeMapDataFormat extends FileURLDataFormat {

    public TreeMapDataFormat() {
        super("TreeMap", new TreeMapFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new TreeMapDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new TreeMapDataSource(url);
    }
}
