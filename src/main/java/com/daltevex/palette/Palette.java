package com.daltevex.palette;

import java.awt.Color;

/**
 * An ordered list of colors, e.g. the steps of a color gradient.
 */
public interface Palette {

    int getColorCount();

    Color getColor(int index);

}
