/*
 * Recognizes files with an LLCoordsFileFilter, yet the type string given to the base class is
 * "ProfilePlot" rather than a name of its own, and both overloads build a ProfilePlotDataSource.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.ProfilePlotDataSource;
import com.daltevex.util.file.filter.LLCoordsFileFilter;

import java.io.File;
import java.net.URL;

/**
 * ProfilePlot documents, formerly LL-Coords; read by ProfilePlotDataSource, whose type they share.
 */
public class LLCoordsDataFormat extends FileURLDataFormat {

    public LLCoordsDataFormat() {
        super("ProfilePlot", new LLCoordsFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new ProfilePlotDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new ProfilePlotDataSource(url);
    }
}
