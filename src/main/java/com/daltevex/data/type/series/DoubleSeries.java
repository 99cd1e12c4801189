/*
 * Parses comma-separated text into a double array kept beside the text; equality and hash use the
 * numbers, so "1, 2" equals "1.0,2", while toString returns the text as read.
 */
package com.daltevex.data.type.series;

import com.daltevex.data.typemap.InvalidValueException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A series of numbers in one cell, read from the comma-separated text "1.5,2,3.25" and shown as that text.
 */
public class DoubleSeries implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String text;

    private final double[] values;

    public DoubleSeries(final String text) throws InvalidValueException {
        this.text = text;
        // Blank text gives an empty series; "1,2," gives [1, 2] since split drops trailing empty
        // fields, but "1,,2" fails on the empty part.
        final String[] parts = text.trim().isEmpty() ? new String[0] : text.split(",");
        values = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                values[i] = Double.parseDouble(parts[i].trim());
            } catch (NumberFormatException e) {
                throw new InvalidValueException("Invalid number " + parts[i] + " in series " + text, e);
            }
        }
    }

    /**
     * Returns the array itself, not a copy.
     */
    public double[] getValues() {
        return values;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof DoubleSeries && Arrays.equals(values, ((DoubleSeries) o).values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }

    @Override
    public String toString() {
        return text;
    }

}
