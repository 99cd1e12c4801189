package com.daltevex.data.column;

/**
 * A named column of values that all belong to one class.
 */
public interface ColumnModel {

    Object getName();

    /**
     * @return the class of the values of the column
     */
    Class getMembership();

    Object getObject(int row);

}
