package com.daltevex.data.writer;

import java.io.BufferedWriter;

/**
 * Writes comma-separated values: a row of column names, a row of type names, then the values, a missing value as an
 * empty field. A name or value holding a comma, a double quote, a line break or edge spaces is put in double quotes,
 * its quotes doubled. {@link com.daltevex.data.reader.CsvDataReader} reads it back.
 */
public class CsvDataWriter extends GenericDataWriter {

    public CsvDataWriter(final BufferedWriter writer) {
        super(writer, ",", true, true, "");
    }

    @Override
    public void writeColumnName(final Object columnName) {
        super.writeColumnName(columnName != null ? quote(columnName.toString()) : null);
    }

    @Override
    public void writeValue(final Object value, final Class columnClass) {
        super.writeValue(value != null ? quote(value.toString()) : null, columnClass);
    }

    private static String quote(final String text) {
        if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r") || !text.equals(text.trim())) {
            return "\"" + text.replace("\"", "\"\"") + "\"";
        }
        return text;
    }

}
