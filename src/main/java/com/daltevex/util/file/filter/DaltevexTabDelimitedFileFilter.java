package com.daltevex.util.file.filter;

/**
 * Tab-delimited text with a row of column names and a row of type names, as DataHelper saves it.
 */
public class DaltevexTabDelimitedFileFilter extends AbstractFileFilter {

    @Override
    public String getDefaultExtension() {
        return "txt";
    }

    @Override
    public String getName() {
        return "Daltevex Text (Tab delimited)";
    }

}
