/*
 * Exposes the features of a shapefile as a table: each feature is a row and each attribute of the
 * feature schema is a column. The constructor reads every feature of the store's first type into a
 * list, so the whole file is held in memory and later calls only index that list and the schema.
 * Column indexes map one to one onto attribute positions, so names, classes and values share the
 * same index. A demo entry point shows the table in a Swing window.
 */
package com.daltevex.data.table;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureSource;
import org.geotools.feature.FeatureIterator;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class ShapefileTableModel extends AbstractTableModel {

    private SimpleFeatureType featureType;
    private List<SimpleFeature> features;

    public ShapefileTableModel(URL url) throws IOException {
        final ShapefileDataStore dataStore = new ShapefileDataStore(url);

        //get the feature source
        final String typeName = dataStore.getTypeNames()[0];
        // Only the first of the store's type names is read.
        final SimpleFeatureSource source = dataStore.getFeatureSource(typeName);

        //get the features
        final SimpleFeatureCollection collection = source.getFeatures();
        featureType = collection.getSchema();

        features = new ArrayList<SimpleFeature>();

        // The iterator is closed in finally so its file resources are released even when reading a
        // feature fails.
        final FeatureIterator<SimpleFeature> iterator = collection.features();
        try {
            while (iterator.hasNext()) {
                final SimpleFeature simpleFeature = iterator.next();
                features.add(simpleFeature);
            }
        } finally {
            iterator.close();
        }
    }

    @Override
    public String getColumnName(int column) {
        return featureType.getDescriptor(column).getName().toString();
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return featureType.getType(column).getBinding();
    }

    @Override
    public int getRowCount() {
        return features.size();
    }

    @Override
    public int getColumnCount() {
        return featureType.getAttributeCount();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return features.get(rowIndex).getAttribute(columnIndex);
    }

    /**
     * Shows a fixed local file in an 800 by 600 frame; a read failure is only printed.
     */
    public static void main(String[] args) {
        try {
            ShapefileTableModel tableModel = new ShapefileTableModel(new URL("file:/Users/user/data/treemap/cshapes.shp"));
            JFrame frame = new JFrame();
            frame.getContentPane().add(new JScrollPane(new JTable(tableModel)));
            frame.setSize(800, 600);
            frame.setVisible(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
