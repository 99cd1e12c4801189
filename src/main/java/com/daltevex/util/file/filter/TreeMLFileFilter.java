/*
 * Fixed name and extension for TreeML files, distinct from the treemap extension of TreeMap
 * documents.
 */
package com.daltevex.util.file.filter;

/**
 * Accepts TreeML files (*.treeml).
 */
public class TreeMLFileFilter extends AbstractFileFilter {

    @Override
    public String getDefaultExtension() {
        return "treeml";
    }

    @Override
    public String getName() {
        return "TreeML";
    }

}
