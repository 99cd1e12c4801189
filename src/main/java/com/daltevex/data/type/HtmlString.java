/*
 * Wraps an HTML text; equality and hash go through String.valueOf, so a null html equals another
 * null one and also the text "null", while toString returns the html itself, null included.
 */
package com.daltevex.data.type;

import java.io.Serializable;

/**
 * A text holding HTML markup, shown rendered rather than as plain text.
 */
public class HtmlString implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String html;

    public HtmlString(final String html) {
        this.html = html;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof HtmlString && String.valueOf(html).equals(String.valueOf(((HtmlString) o).html));
    }

    @Override
    public int hashCode() {
        return String.valueOf(html).hashCode();
    }

    @Override
    public String toString() {
        return html;
    }

}
