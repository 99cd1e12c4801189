/*
 * Keeps a column's name and membership class fixed and its values in a list in row order:
 * addObject appends the next row, setObject replaces one already added.
 */
package com.daltevex.data.column;

import java.util.ArrayList;
import java.util.List;

/**
 * Column model whose values are appended and replaced row by row.
 */
public class MutableColumnModel implements ColumnModel {

    private final Class membership;
    private final Object name;
    private final List<Object> objects = new ArrayList<Object>();

    public MutableColumnModel(final Class membership, final Object name) {
        this.membership = membership;
        this.name = name;
    }

    public Object getName() {
        return name;
    }

    public Class getMembership() {
        return membership;
    }

    public Object getObject(final int row) {
        return objects.get(row);
    }

    public void addObject(final Object object) {
        objects.add(object);
    }

    /**
     * The row must already exist; an index at or past the number of values added throws
     * IndexOutOfBoundsException from the list.
     */
    public void setObject(final int row, final Object object) {
        objects.set(row, object);
    }

}
