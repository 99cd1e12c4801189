/*
 * Matches tab-delimited text files by four extensions, with txt as the default. The description
 * lists them in array order: Text (Tab delimited) (*.txt;*.tsv;*.tab;*.raw).
 */
package com.daltevex.util.file.filter;

public class TabDelimitedFileFilter extends AbstractFileFilter {

    private String[] extensions = {"txt", "tsv", "tab", "raw"};

    public TabDelimitedFileFilter() {
    }

    public TabDelimitedFileFilter(final boolean acceptDirectories) {
        super(acceptDirectories);
    }

    @Override
    public String getDefaultExtension() {
        // Takes the first array entry, so reordering the array changes the default extension.
        return extensions[0];
    }

    @Override
    public String[] getExtensions() {
        return extensions;
    }

    @Override
    public String getName() {
        return "Text (Tab delimited)";
    }

    @Override
    public boolean equals(final Object object) {
        return object != null && getClass().equals(object.getClass());
    }

}
