/*
 * Stand-in for GeoTools written for this project: only the members that ShapefileTableModel calls.
 */
package org.opengis.feature.type;

/**
 * Name of an attribute.
 */
public class Name {

    private final String localPart;

    public Name(final String localPart) {
        this.localPart = localPart;
    }

    @Override
    public String toString() {
        // Returns only the local part. GeoTools' NameImpl puts the namespace in front when there
        // is one.
        return localPart;
    }

}
