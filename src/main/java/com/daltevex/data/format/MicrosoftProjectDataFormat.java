/*
 * Registers MPP files under the type "MicrosoftProject" with a MicrosoftProjectFileFilter; the
 * same MicrosoftProjectDataSource class also serves the MSPDI and MPX formats, which differ from
 * this one only in type and filter.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.MicrosoftProjectDataSource;
import com.daltevex.util.file.filter.MicrosoftProjectFileFilter;

import java.io.File;
import java.net.URL;

/**
 * Microsoft Project files (MPP).
 */
public class MicrosoftProjectDataFormat extends FileURLDataFormat {

    public MicrosoftProjectDataFormat() {
        super("MicrosoftProject", new MicrosoftProjectFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new MicrosoftProjectDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new MicrosoftProjectDataSource(url);
    }
}
