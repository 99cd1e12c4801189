package com.daltevex.data.type;

import java.io.Serializable;
import java.net.URL;

/**
 * A URL named in a data file that points at data itself (e.g. the data behind a row), told apart from a plain URL.
 */
public class DataURL implements Serializable {

    private static final long serialVersionUID = 1L;

    private final URL url;

    public DataURL(final URL url) {
        this.url = url;
    }

    public URL getURL() {
        return url;
    }

    /**
     * Compares the URLs' text: URL.equals would resolve host names.
     */
    @Override
    public boolean equals(final Object o) {
        return o instanceof DataURL && url.toExternalForm().equals(((DataURL) o).url.toExternalForm());
    }

    @Override
    public int hashCode() {
        return url.toExternalForm().hashCode();
    }

    @Override
    public String toString() {
        return url.toExternalForm();
    }

}
