package com.daltevex.color;

import java.awt.Color;

/**
 * Base of the colormaps: a list of colors read by index.
 */
public abstract class AbstractColormapModel {

    public abstract Color getColor(int index);

}
