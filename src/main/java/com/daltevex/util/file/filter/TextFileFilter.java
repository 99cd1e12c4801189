package com.daltevex.util.file.filter;

/**
 * Accepts plain text files (*.text; *.txt files are tab-delimited tables).
 */
public class TextFileFilter extends AbstractFileFilter {

    @Override
    public String getDefaultExtension() {
        return "text";
    }

    @Override
    public String getName() {
        return "Plain Text";
    }

}
