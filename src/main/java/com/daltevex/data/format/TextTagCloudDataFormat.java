/*
 * Offers plain text as tag-cloud input: the type "TextTagCloud" is paired with the general
 * TextFileFilter, and each file or URL becomes a new TextTagCloudDataSource.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.TextTagCloudDataSource;
import com.daltevex.util.file.filter.TextFileFilter;

import java.io.File;
import java.net.URL;

/**
 * Tag cloud of a plain text.
 */
public class TextTagCloudDataFormat extends FileURLDataFormat {

    public TextTagCloudDataFormat() {
        super("TextTagCloud", new TextFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new TextTagCloudDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new TextTagCloudDataSource(url);
    }
}
