package com.daltevex.util.file.filter;

/**
 * Accepts HCIL TreeMap (TM3) files (*.tm3).
 */
public class HCILFileFilter extends AbstractFileFilter {

    /**
     * Returned without the leading dot, as in *.tm3.
     */
    @Override
    public String getDefaultExtension() {
        return "tm3";
    }

    @Override
    public String getName() {
        return "HCIL TreeMap (TM3)";
    }

}
