/*
 * Describes Access database files by two extensions and a display name.
 */
package com.daltevex.util.file.filter;

/**
 * Accepts Microsoft Access files (*.mdb, *.accdb).
 */
public class MicrosoftAccessFileFilter extends AbstractFileFilter {

    /**
     * Element 0, mdb, is the default extension, so the order matters.
     */
    private String[] extensions = {"mdb", "accdb"};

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
        return "Microsoft Access";
    }

}
