/*
 * Exposes a Palette as a colormap model: the color count and each indexed color come straight from
 * the palette, and each color can be wrapped in an RGBColorModel.
 */
package com.daltevex.color;

import com.daltevex.palette.Palette;

import java.awt.Color;

public class ColorGradientColormapModel extends AbstractColormapModel {

    private final Palette palette;

    public ColorGradientColormapModel(Palette palette) {
        this.palette = palette;
    }

    public int getColorCount() {
        return palette.getColorCount();
    }

    @Override
    public Color getColor(int index) {
        return palette.getColor(index);
    }

    /**
     * Creates a new RGBColorModel on every call, so repeated calls with one index return distinct
     * objects.
     */
    public ColorModel getColorModel(int index) {
        return new RGBColorModel(palette.getColor(index));
    }
}
