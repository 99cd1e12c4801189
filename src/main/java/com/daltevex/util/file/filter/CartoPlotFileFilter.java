/*
 * Fixed name and extension for CartoPlot documents; both methods return constants, so the filter
 * keeps no state.
 */
package com.daltevex.util.file.filter;

/**
 * Accepts CartoPlot documents (*.cartoplot).
 */
public class CartoPlotFileFilter extends AbstractFileFilter {

    @Override
    public String getDefaultExtension() {
        return "cartoplot";
    }

    @Override
    public String getName() {
        return "CartoPlot Document";
    }

}
