/*
 * Stand-in for GeoTools written for this project: only the members that ShapefileTableModel calls.
 */
package org.opengis.feature.simple;

/**
 * A feature: its attribute values, the geometry first.
 */
public class SimpleFeature {

    private final Object[] attributes;

    public SimpleFeature(final Object[] attributes) {
        this.attributes = attributes;
    }

    public Object getAttribute(final int index) {
        return attributes[index];
    }

}
