package com.daltevex.data.source;

import com.daltevex.data.table.ShapefileTableModel;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;

import javax.swing.table.TableModel;

/**
 * Data source reading the features of a shapefile (.shp with the .dbf beside it): the geometry, then the attributes.
 */
public class ShapefileDataSource extends FileURLDataSource {

    public ShapefileDataSource(final File file) {
        super(file);
    }

    public ShapefileDataSource(final URL url) {
        super(url);
    }

    public String getType() {
        return "Shapefile";
    }

    public TableModel load(final Component contentPane) throws IOException, SQLException {
        return new ShapefileTableModel(file != null ? file.toURI().toURL() : url);
    }
}
