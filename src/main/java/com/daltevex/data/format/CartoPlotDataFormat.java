/*
 * Supplies CartoPlot files to the loaders: the type "CartoPlot" and a CartoPlotFileFilter go to
 * FileURLDataFormat, and both getDataSource overloads wrap the given file or URL in a new
 * CartoPlotDataSource.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.CartoPlotDataSource;
import com.daltevex.util.file.filter.CartoPlotFileFilter;

import java.io.File;
import java.net.URL;

/**
 * CartoPlot documents.
 */
public class CartoPlotDataFormat extends FileURLDataFormat {

    public CartoPlotDataFormat() {
        super("CartoPlot", new CartoPlotFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new CartoPlotDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new CartoPlotDataSource(url);
    }
}
