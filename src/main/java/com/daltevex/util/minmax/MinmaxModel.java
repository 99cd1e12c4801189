package com.daltevex.util.minmax;

/**
 * The range of values a column is shown over.
 */
public interface MinmaxModel {

    double getMinimum();

    double getMaximum();

}
