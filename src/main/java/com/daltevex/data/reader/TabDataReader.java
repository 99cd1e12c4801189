package com.daltevex.data.reader;

import java.io.BufferedReader;

/**
 * Reads the tab-delimited text that {@link com.daltevex.data.writer.TabDataWriter} writes: a row of column names, a
 * row of type names, then the values, an empty field being a missing value. Without the type row, the columns hold
 * strings.
 */
public class TabDataReader extends PerfectDataReader {

    public TabDataReader(final BufferedReader reader) {
        super(reader, TokenizerFactory.getTabDelimitedInstance(), true, false, "String");
    }

}
