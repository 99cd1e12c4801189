package com.daltevex.util.file.filter;

/**
 * Comma-separated values with a row of column names and a row of type names, as DataHelper saves them.
 */
public class DaltevexCommaDelimitedFileFilter extends AbstractFileFilter {

    /**
     * Without the leading dot; these files also hold the type row.
     */
    @Override
    public String getDefaultExtension() {
        return "csv";
    }

    @Override
    public String getName() {
        return "Daltevex CSV (Comma delimited)";
    }

}
