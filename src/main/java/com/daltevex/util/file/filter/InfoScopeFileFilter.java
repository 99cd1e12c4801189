/*
 * Fixed name and extension for InfoScope documents; both methods return constants, so the filter
 * keeps no state.
 */
package com.daltevex.util.file.filter;

/**
 * Accepts InfoScope documents (*.infoscope).
 */
public class InfoScopeFileFilter extends AbstractFileFilter {

    @Override
    public String getDefaultExtension() {
        return "infoscope";
    }

    @Override
    public String getName() {
        return "InfoScope Document";
    }

}
