/*
 * Offers HTML pages as tag-cloud input: the type "HTMLTagCloud" is paired with the general
 * HtmlFileFilter, and every file or URL given becomes a new HTMLTagCloudDataSource.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.HTMLTagCloudDataSource;
import com.daltevex.util.file.filter.HtmlFileFilter;

import java.io.File;
import java.net.URL;

/**
 * Tag cloud of an HTML page.
 */
public class HTMLTagCloudDataFormat extends FileURLDataFormat {

    public HTMLTagCloudDataFormat() {
        super("HTMLTagCloud", new HtmlFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new HTMLTagCloudDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new HTMLTagCloudDataSource(url);
    }
}
