/*
 * Finds the smallest and largest available values in one matrix column, then narrows them to the
 * mean plus or minus two standard deviations, computed over the same available cells. The
 * constructor does all the work in three passes over the rows, and the getters only return the
 * stored results.
 */
package com.daltevex.util.minmax;

import com.daltevex.data.matrix.MatrixModel;

/**
 * Minmax model whose minimum and maximum are restricted to mean +- 2 * std.dev.
 *
 */
public class StdDevMinmaxModel implements MinmaxModel {
    private double minimum;
    private double maximum;
    private double mean;
    private double stdDeviation;
    private double count;

    public StdDevMinmaxModel(MatrixModel matrixModel, Object columnIdentifier) {
        // Get minimum and maximum
        int column = matrixModel.getColumnIndex(columnIdentifier);
        // The first available value seeds both extremes; if no cell is available, both stay at
        // zero.
        boolean hasValue = false;
        for (int i=0; i<matrixModel.getRowCount();i++) {
            if (matrixModel.isAvailable(i, column)) {
                final double value = matrixModel.getDouble(i, column);
                if (!hasValue || value < minimum) {
                    minimum = value;
                }
                if (!hasValue || value > maximum) {
                    maximum = value;
                }
                hasValue = true;
            }
        }

        // Get mean
        mean = 0d;
        stdDeviation = 0d;
        count = 0d;

        for (int j=0; j<matrixModel.getRowCount(); j++) {
            if (matrixModel.isAvailable(j, column)) {
                double value = matrixModel.getDouble(j, column);
                mean += value; 
                count++;
            }
        }

        // With no available cells this is zero divided by zero, giving NaN.
        mean = mean / count;

        // Get std.dev
        double total = 0;
        for (int j=0; j<matrixModel.getRowCount(); j++) {
            if (matrixModel.isAvailable(j, column)) {
                total += Math.pow(matrixModel.getDouble(j, column) - mean, 2);
            }
        }
        // This is the population deviation, since it divides by count rather than count minus one.
        stdDeviation = Math.sqrt(total / count);

        // Adjust min/max
        final double min = mean - 2 * stdDeviation;
        final double max = mean + 2 * stdDeviation;
        // Clamping only ever narrows the range; NaN bounds compare false, so they leave the
        // extremes unchanged.
        if (max < maximum) maximum = max;
        if (min > minimum) minimum = min;

    }

    public double getMinimum() {
        return minimum;
    }

    public double getMaximum() {
        return maximum;
    }
}
