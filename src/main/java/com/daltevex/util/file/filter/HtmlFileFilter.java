/*
 * Describes HTML files by two extensions and a display name.
 */
package com.daltevex.util.file.filter;

/**
 * Accepts HTML files (*.html, *.htm).
 */
public class HtmlFileFilter extends AbstractFileFilter {

    /**
     * Element 0, html, is the default extension, so the order matters.
     */
    private String[] extensions = {"html", "htm"};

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
        return "HTML";
    }

}
