/*
 * Describes comma-delimited text files to file choosers by the default extension csv and a display
 * name.
 */
package com.daltevex.util.file.filter;

/**
 * Accepts comma-delimited text files (*.csv).
 */
public class CommaDelimitedFileFilter extends AbstractFileFilter {

    @Override
    public String getDefaultExtension() {
        return "csv";
    }

    @Override
    public String getName() {
        return "Text (Comma delimited)";
    }

}
