package com.daltevex.data.type;

import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;

/**
 * A number shown as the text it was read from, e.g. "1,234.5 kg": its value is the number the text starts with (US
 * notation), NaN when the text starts with none.
 */
public class StringDouble extends Number {

    private static final long serialVersionUID = 1L;

    private final String text;

    private final double value;

    public StringDouble(final String text) {
        this.text = text;
        final Number number = text != null ? NumberFormat.getNumberInstance(Locale.US).parse(text.trim(), new ParsePosition(0)) : null;
        this.value = number != null ? number.doubleValue() : Double.NaN;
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
        return o instanceof StringDouble && String.valueOf(text).equals(String.valueOf(((StringDouble) o).text));
    }

    @Override
    public int hashCode() {
        return String.valueOf(text).hashCode();
    }

    @Override
    public String toString() {
        return text;
    }

}
