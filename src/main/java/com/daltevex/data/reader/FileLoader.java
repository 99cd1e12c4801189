package com.daltevex.data.reader;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Locates the files, images and URLs that a data file names, relative names being taken from the data file's location.
 */
public interface FileLoader {

    /**
     * @param location a file name, a path or a URL, absolute or relative to the data file
     * @return the URL of the location
     * @throws MalformedURLException if the location cannot be made a URL
     */
    URL getURL(String location) throws MalformedURLException;

}
