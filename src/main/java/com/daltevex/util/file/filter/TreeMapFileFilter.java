/*
 * Fixed name and extension for TreeMap documents; treemap differs from the treeml extension used
 * for TreeML files.
 */
package com.daltevex.util.file.filter;

/**
 * Accepts TreeMap documents (*.treemap).
 */
public class TreeMapFileFilter extends AbstractFileFilter {

    @Override
    public String getDefaultExtension() {
        return "treemap";
    }

    @Override
    public String getName() {
        return "TreeMap Document";
    }

}
