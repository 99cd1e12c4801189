package com.daltevex.util.file.filter;

/**
 * Accepts Microsoft Project XML (MSPDI) files (*.xml).
 */
public class MicrosoftProjectDataInterchangeFileFilter extends AbstractFileFilter {

    @Override
    public String getDefaultExtension() {
        return "xml";
    }

    @Override
    public String getName() {
        return "Microsoft Project XML (MSPDI)";
    }

}
