package com.daltevex.data.reader;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Locates the resources named in a data file read from a directory of the file system.
 */
public class FileResourceLoader implements FileLoader {

    private final File directory;

    /**
     * @param directory the directory of the data file, relative names are taken from it
     */
    public FileResourceLoader(final File directory) {
        this.directory = directory;
    }

    public URL getURL(final String location) throws MalformedURLException {
        File file = new File(location);
        if (!file.isAbsolute()) {
            try {
                return new URL(location);
            } catch (MalformedURLException e) {
                file = new File(directory, location);
            }
        }
        return file.toURI().toURL();
    }

}
