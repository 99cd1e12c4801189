/*
 * Matches Java archives by the jar and war extensions, with jar as the default and as the first
 * entry in the description.
 */
package com.daltevex.util.file.filter;

public class JarFileFilter extends AbstractFileFilter {

    private String[] extensions = {"jar", "war"};

    public JarFileFilter() {
    }

    public JarFileFilter(final boolean acceptDirectories) {
        super(acceptDirectories);
    }

    @Override
    public String getDefaultExtension() {
        return extensions[0];
    }

    /**
     * Returns the field itself, so changes to the array change what the filter accepts.
     */
    @Override
    public String[] getExtensions() {
        return extensions;
    }

    @Override
    public String getName() {
        return "Java Archive";
    }

    @Override
    public boolean equals(final Object object) {
        return object != null && getClass().equals(object.getClass());
    }

}
