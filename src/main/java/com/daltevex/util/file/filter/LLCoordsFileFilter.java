/*
 * Describes ProfilePlot documents by three extensions and a display name.
 */
package com.daltevex.util.file.filter;

/**
 * Accepts ProfilePlot documents (*.mpc, *.profileplot, *.llcoords).
 */
public class LLCoordsFileFilter extends AbstractFileFilter {

    /**
     * Element 0, mpc, is the default extension, so the order of the array matters.
     */
    private String[] extensions = {"mpc", "profileplot", "llcoords"};

    @Override
    public String getDefaultExtension() {
        return extensions[0];
    }

    @Override
    public String[] getExtensions() {
        return extensions;
    }

    @Override
    public String getName() {
        return "ProfilePlot Document";
    }

}
