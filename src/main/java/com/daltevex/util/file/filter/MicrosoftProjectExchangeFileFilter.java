package com.daltevex.util.file.filter;

/**
 * Accepts Microsoft Project Exchange (MPX) files (*.mpx).
 */
public class MicrosoftProjectExchangeFileFilter extends AbstractFileFilter {

    /**
     * Returned without the leading dot, as in *.mpx.
     */
    @Override
    public String getDefaultExtension() {
        return "mpx";
    }

    @Override
    public String getName() {
        return "Microsoft Project Exchange (MPX)";
    }

}
