/*
 * Describes Excel files by two extensions and a display name.
 */
package com.daltevex.util.file.filter;

/**
 * Accepts Microsoft Excel files (*.xls, *.xlsx).
 */
public class ExcelFileFilter extends AbstractFileFilter {

    /**
     * Element 0, xls, doubles as the default extension, so the order matters.
     */
    private String[] extensions = {"xls", "xlsx"};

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
        return "Microsoft Excel";
    }

}
