package com.daltevex.data.type;

import com.daltevex.hierarchy.Hierarchy;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A place in a hierarchy read from the text "Europe,Switzerland,Zurich": the names of its levels from the root down,
 * separated by commas, shown as that text.
 */
public class HierarchyElement implements Hierarchy, Serializable {

    private static final long serialVersionUID = 1L;

    private final String text;

    private final String[] path;

    public HierarchyElement(final String text) {
        this.text = text;
        this.path = text.split(",");
        for (int i = 0; i < path.length; i++) {
            path[i] = path[i].trim();
        }
    }

    public String[] getPath() {
        return path;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof HierarchyElement && Arrays.equals(path, ((HierarchyElement) o).path);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(path);
    }

    @Override
    public String toString() {
        return text;
    }

}
