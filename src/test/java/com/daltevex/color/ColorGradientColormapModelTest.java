/*
 * Checks that ColorGradientColormapModel takes its colors from the given palette: a palette of red
 * then blue must give a count of two and the same color at each index.
 */
package com.daltevex.color;

import com.daltevex.palette.Palette;

import java.awt.Color;

import org.junit.Assert;
import org.junit.Test;

public class ColorGradientColormapModelTest {

    @Test
    public void readsTheColorsOfThePalette() {
        final ColorGradientColormapModel colormap = new ColorGradientColormapModel(new Palette() {
            public int getColorCount() {
                return 2;
            }

            public Color getColor(final int index) {
                return index == 0 ? Color.RED : Color.BLUE;
            }
        });
        Assert.assertEquals(2, colormap.getColorCount());
        Assert.assertEquals(Color.BLUE, colormap.getColor(1));
        // The color model at index 0 wraps the palette's first color, red.
        Assert.assertEquals(Color.RED, colormap.getColorModel(0).getColor());
    }

}
