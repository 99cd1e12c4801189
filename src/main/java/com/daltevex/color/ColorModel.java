package com.daltevex.color;

import java.awt.Color;

/**
 * A single color of a colormap.
 */
public interface ColorModel {

    Color getColor();

}
