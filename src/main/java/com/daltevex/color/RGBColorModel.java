package com.daltevex.color;

import java.awt.Color;

/**
 * Color model of a fixed RGB color.
 */
public class RGBColorModel implements ColorModel {

    private final Color color;

    public RGBColorModel(final Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }

}
