/*
 * Stand-in for GeoTools written for this project: only the members that ShapefileTableModel calls.
 */
package org.opengis.feature.simple;

import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.AttributeType;

/**
 * The attributes of a feature: names and classes of their values.
 */
public class SimpleFeatureType {

    private final String[] names;
    private final Class<?>[] bindings;

    public SimpleFeatureType(final String[] names, final Class<?>[] bindings) {
        this.names = names;
        this.bindings = bindings;
    }

    public AttributeDescriptor getDescriptor(final int index) {
        return new AttributeDescriptor(names[index]);
    }

    public AttributeType getType(final int index) {
        return new AttributeType(bindings[index]);
    }

    public int getAttributeCount() {
        return names.length;
    }

}
