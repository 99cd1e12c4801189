/*
 * Registers shapefiles under the type "Shapefile" with a ShapefileFileFilter; getDataSource
 * returns a new ShapefileDataSource for the file or URL given, one per call.
 */
package com.daltevex.data.format;

import com.daltevex.data.source.DataSource;
import com.daltevex.data.source.ShapefileDataSource;
import com.daltevex.util.file.filter.ShapefileFileFilter;

import java.io.File;
import java.net.URL;

/**
 * ESRI shapefiles.
 */
public class ShapefileDataFormat extends FileURLDataFormat {

    public ShapefileDataFormat() {
        super("Shapefile", new ShapefileFileFilter());
    }

    public DataSource getDataSource(final File file) {
        return new ShapefileDataSource(file);
    }

    public DataSource getDataSource(final URL url) {
        return new ShapefileDataSource(url);
    }
}
