package com.daltevex.data.type;

import java.io.File;

/**
 * A file named in a data file that holds data itself (e.g. the data behind a row), told apart from a plain file.
 */
public class DataFile extends File {

    private static final long serialVersionUID = 1L;

    public DataFile(final File file) {
        super(file.getPath());
    }

}
