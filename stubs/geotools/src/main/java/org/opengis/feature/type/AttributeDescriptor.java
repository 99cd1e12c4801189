/*
 * Stand-in for GeoTools written for this project: only the members that ShapefileTableModel calls.
 */
package org.opengis.feature.type;

/**
 * Describes an attribute by its name.
 */
public class AttributeDescriptor {

    private final Name name;

    public AttributeDescriptor(final String name) {
        this.name = new Name(name);
    }

    public Name getName() {
        return name;
    }

}
