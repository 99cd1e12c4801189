package com.daltevex.data.array;

/**
 * A list of values held in one cell.
 */
public interface ArrayModel {

    int size();

    Object get(int index);

}
