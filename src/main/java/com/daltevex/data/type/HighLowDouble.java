/*
 * Parses "value,high,low" into three doubles kept beside the text; the value answers every Number
 * conversion, and equality and hash use the three numbers only.
 */
package com.daltevex.data.type;

import com.daltevex.data.typemap.InvalidValueException;

/**
 * A number with the high and the low of its range, read from the text "value,high,low" and shown as that text.
 */
public class HighLowDouble extends Number {

    private static final long serialVersionUID = 1L;

    private final String text;

    private final double value;

    private final double high;

    private final double low;

    public HighLowDouble(final String text) throws InvalidValueException {
        this.text = text;
        try {
            // split drops trailing empty fields: "1,2," gives two parts and is rejected, while
            // "1,,2" gives three and fails on the empty one.
            final String[] parts = text.split(",");
            if (parts.length != 3) {
                throw new InvalidValueException("Invalid high-low value " + text + ", expected value,high,low");
            }
            value = Double.parseDouble(parts[0].trim());
            high = Double.parseDouble(parts[1].trim());
            low = Double.parseDouble(parts[2].trim());
        } catch (RuntimeException e) {
            throw new InvalidValueException("Invalid high-low value " + text, e);
        }
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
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
        if (!(o instanceof HighLowDouble)) {
            return false;
        }
        final HighLowDouble other = (HighLowDouble) o;
        // Double.compare agrees with Double.hashCode and takes NaN as equal to NaN; "1, 2, 3"
        // equals "1,2,3" though their toString differs.
        return Double.compare(value, other.value) == 0 && Double.compare(high, other.high) == 0 && Double.compare(low, other.low) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value) * 961 + Double.hashCode(high) * 31 + Double.hashCode(low);
    }

    @Override
    public String toString() {
        return text;
    }

}
