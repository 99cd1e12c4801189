/*
 * Gives MPX files the type "MicrosoftProjectExchange" and a MicrosoftProjectExchangeFileFilter;
 * reading goes to MicrosoftProjectDataSource, shared with the MPP and MSPDI formats, so only the
 * filter and the type string set this format apart.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.MicrosoftProjectDataSource;
import com.daltevex.util.file.filter.MicrosoftProjectExchangeFileFilter;

import java.io.File;
import java.net.URL;

/**
 * Microsoft Project Exchange files (MPX).
 */
public class MicrosoftProjectExchangeDataFormat extends FileURLDataFormat {

    public MicrosoftProjectExchangeDataFormat() {
        super("MicrosoftProjectExchange", new MicrosoftProjectExchangeFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new MicrosoftProjectDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new MicrosoftProjectDataSource(url);
    }
}
