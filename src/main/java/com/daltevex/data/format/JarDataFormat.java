/*
 * Presents Java archives under the type "Jar", recognized by a JarFileFilter; each getDataSource
 * call hands the file or URL to a new JarDataSource, which does the reading.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.JarDataSource;
import com.daltevex.util.file.filter.JarFileFilter;

import java.io.File;
import java.net.URL;

/**
 * Java archives: code analysis of their classes.
 */
public class JarDataFormat extends FileURLDataFormat {

    public JarDataFormat() {
        super("Jar", new JarFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new JarDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new JarDataSource(url);
    }
}
