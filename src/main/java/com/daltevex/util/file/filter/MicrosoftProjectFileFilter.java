/*
 * Fixed name and extension for binary Microsoft Project files, told apart from the MPX and MSPDI
 * filters by mpp.
 */
package com.daltevex.util.file.filter;

/**
 * Accepts Microsoft Project files (*.mpp).
 */
public class MicrosoftProjectFileFilter extends AbstractFileFilter {

    @Override
    public String getDefaultExtension() {
        return "mpp";
    }

    @Override
    public String getName() {
        return "Microsoft Project";
    }

}
