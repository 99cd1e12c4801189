package com.daltevex.data.array;

import java.util.Vector;

/**
 * The values of a "Vector" cell, read from the comma-separated text "a,b,c" (empty items are skipped) and shown as
 * that text.
 */
public class SimpleArrayModel extends Vector<Object> implements ArrayModel {

    private static final long serialVersionUID = 1L;

    public SimpleArrayModel(final String text) {
        if (text != null) {
            for (final String item : text.split(",")) {
                if (!item.isEmpty()) {
                    add(item);
                }
            }
        }
    }

    @Override
    public synchronized String toString() {
        final StringBuilder text = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            text.append(i > 0 ? "," : "").append(get(i));
        }
        return text.toString();
    }

}
