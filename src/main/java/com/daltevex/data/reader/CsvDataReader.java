package com.daltevex.data.reader;

import java.io.BufferedReader;

/**
 * Reads the comma-separated values that {@link com.daltevex.data.writer.CsvDataWriter} writes: a row of column
 * names, a row of type names, then the values, an empty field being a missing value and a field in double quotes
 * holding commas, quotes (doubled) and line breaks. Without the type row, the columns hold strings.
 */
public class CsvDataReader extends PerfectDataReader {

    public CsvDataReader(final BufferedReader reader) {
        super(reader, TokenizerFactory.getCommaDelimitedInstance(), true, false, "String");
    }

}
