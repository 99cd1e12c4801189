package com.daltevex.data.writer;

import java.io.BufferedWriter;

/**
 * Writes tab-delimited text: a row of column names, a row of type names, then the values, a missing value as an
 * empty field. {@link com.daltevex.data.reader.TabDataReader} reads it back.
 */
public class TabDataWriter extends GenericDataWriter {

    public TabDataWriter(final BufferedWriter writer) {
        super(writer, "\t", true, true, "");
    }

}
