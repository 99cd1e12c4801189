package com.daltevex.hierarchy;

/**
 * A place in a hierarchy: the names of the levels from the root down to it.
 */
public interface Hierarchy {

    String[] getPath();

}
