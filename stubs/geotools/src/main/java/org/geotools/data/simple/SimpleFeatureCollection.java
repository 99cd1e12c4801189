/*
 * Stand-in for GeoTools written for this project: only the members that ShapefileTableModel calls.
 */
package org.geotools.data.simple;

import java.util.List;

import org.geotools.feature.FeatureIterator;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

/**
 * Features of one type, read into memory.
 */
public class SimpleFeatureCollection {

    private final SimpleFeatureType schema;
    private final List<SimpleFeature> features;

    public SimpleFeatureCollection(final SimpleFeatureType schema, final List<SimpleFeature> features) {
        this.schema = schema;
        this.features = features;
    }

    public SimpleFeatureType getSchema() {
        return schema;
    }

    public FeatureIterator<SimpleFeature> features() {
        return new FeatureIterator<SimpleFeature>(features.iterator());
    }

}
