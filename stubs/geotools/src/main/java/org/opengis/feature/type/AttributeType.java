/*
 * Stand-in for GeoTools written for this project: only the members that ShapefileTableModel calls.
 */
package org.opengis.feature.type;

/**
 * Type of an attribute: the class of its values.
 */
public class AttributeType {

    private final Class<?> binding;

    public AttributeType(final Class<?> binding) {
        this.binding = binding;
    }

    public Class<?> getBinding() {
        return binding;
    }

}
