/*
 * Gives MSPDI files their own type and a MicrosoftProjectDataInterchangeFileFilter but reads them
 * with MicrosoftProjectDataSource, the class used for MPP files too, so this format is told apart
 * from the others only by its type string and filter.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.MicrosoftProjectDataSource;
import com.daltevex.util.file.filter.MicrosoftProjectDataInterchangeFileFilter;

import java.io.File;
import java.net.URL;

/**
 * Microsoft Project Data Interchange files (MSPDI, XML).
 */
public class MicrosoftProjectDataInterchangeDataFormat extends FileURLDataFormat {

    public MicrosoftProjectDataInterchangeDataFormat() {
        super("MicrosoftProjectDataInterchange", new MicrosoftProjectDataInterchangeFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new MicrosoftProjectDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new MicrosoftProjectDataSource(url);
    }
}
