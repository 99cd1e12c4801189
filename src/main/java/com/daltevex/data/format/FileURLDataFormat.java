package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.util.file.filter.AbstractFileFilter;

import java.io.File;
import java.net.URL;

/**
 * A file format that DataSourceFactory loads: its type (the getType() of the data sources it creates, by which a
 * saved data source is reopened), the file filter that recognizes its files, and the data source reading a file or
 * URL of this format.
 */
public abstract class FileURLDataFormat {
    private final String type;
    private final AbstractFileFilter fileFilter;

    protected FileURLDataFormat(final String type, final AbstractFileFilter fileFilter) {
        this.type = type;
        this.fileFilter = fileFilter;
    }

    public String getType() {
        return type;
    }

    public AbstractFileFilter getFileFilter() {
        return fileFilter;
    }

    public abstract DataSource getDataSource(final File file);

    public abstract DataSource getDataSource(final URL url);
}
