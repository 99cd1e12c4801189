package com.daltevex.data.reader;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Locates the resources named in a data file read from a URL.
 */
public class URLResourceLoader implements FileLoader {

    private final URL url;

    /**
     * @param url the URL of the data file, relative names are taken from it
     */
    public URLResourceLoader(final URL url) {
        this.url = url;
    }

    public URL getURL(final String location) throws MalformedURLException {
        return new URL(url, location);
    }

}
