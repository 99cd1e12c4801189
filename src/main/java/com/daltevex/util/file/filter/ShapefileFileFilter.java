/*
 * Describes shapefiles by the extension shp and a display name.
 */
package com.daltevex.util.file.filter;

/**
 * Accepts ESRI shapefiles (*.shp).
 */
public class ShapefileFileFilter extends AbstractFileFilter {

    public ShapefileFileFilter() {
    }

    /**
     * Hands the choice of accepting directories to the parent; the other constructor keeps the
     * parent's default.
     */
    public ShapefileFileFilter(final boolean acceptDirectories) {
        super(acceptDirectories);
    }

    @Override
    public String getDefaultExtension() {
        return "shp";
    }

    @Override
    public String getName() {
        return "ESRI Shapefile";
    }

}
