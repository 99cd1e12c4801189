/*
 * Stand-in for GeoTools written for this project: only the members that ShapefileTableModel calls.
 */
package org.geotools.data.simple;

/**
 * The features of one type of a data store.
 */
public class SimpleFeatureSource {

    private final SimpleFeatureCollection features;

    public SimpleFeatureSource(final SimpleFeatureCollection features) {
        this.features = features;
    }

    public SimpleFeatureCollection getFeatures() {
        return features;
    }

}
