package com.daltevex.data.type;

import com.daltevex.data.typemap.InvalidValueException;

import java.awt.Color;

/**
 * A color read from the text of a data file, as {@link Color#decode(String)} reads it ("#FF8000", "0xFF8000" or a
 * decimal RGB number), shown as that text.
 */
public class StringColor extends Color {

    private static final long serialVersionUID = 1L;

    private final String text;

    public StringColor(final String text) throws InvalidValueException {
        super(toRGB(text));
        this.text = text;
    }

    private static int toRGB(final String text) throws InvalidValueException {
        try {
            return Color.decode(text.trim()).getRGB();
        } catch (RuntimeException e) {
            throw new InvalidValueException("Invalid color value " + text, e);
        }
    }

    @Override
    public String toString() {
        return text;
    }

}
