/*
 * Stand-in for GeoTools written for this project: only the members that ShapefileTableModel calls.
 */
package org.geotools.feature;

import java.util.Iterator;

/**
 * Iterates over the features of a collection.
 *
 * @param <F> feature class
 */
public class FeatureIterator<F> {

    private final Iterator<F> iterator;

    public FeatureIterator(final Iterator<F> iterator) {
        this.iterator = iterator;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public F next() {
        return iterator.next();
    }

    public void close() {
    }

}
