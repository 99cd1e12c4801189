package com.daltevex.data.type;

/**
 * A number read from a data file and brought to its unit: value * scale + offset (the type "ScaledDouble[scale,offset]";
 * without a format the value stands as read). Its text is the scaled value, so that a file written without the format
 * reads back the same number.
 */
public class ScaledDouble extends Number {

    private static final long serialVersionUID = 1L;

    private final double value;

    public ScaledDouble(final double value, final Double scale, final Double offset) {
        this.value = value * (scale != null ? scale : 1.0) + (offset != null ? offset : 0.0);
    }

    public int intValue() {
        return (int) value;
    }

    public long longValue() {
        return (long) value;
    }

    public float floatValue() {
        return (float) value;
    }

    public double doubleValue() {
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof ScaledDouble && Double.compare(value, ((ScaledDouble) o).value) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

}
