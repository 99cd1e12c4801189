/*
 * Offers RTF documents as tag-cloud input under the type "RTFTagCloud", recognized by the general
 * RtfFileFilter; each file or URL passed in becomes a new RTFTagCloudDataSource.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.RTFTagCloudDataSource;
import com.daltevex.util.file.filter.RtfFileFilter;

import java.io.File;
import java.net.URL;

/**
 * Tag cloud of an RTF document.
 */
public class RTFTagCloudDataFormat extends FileURLDataFormat {

    public RTFTagCloudDataFormat() {
        super("RTFTagCloud", new RtfFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new RTFTagCloudDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new RTFTagCloudDataSource(url);
    }
}
