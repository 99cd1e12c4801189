package com.daltevex.data.reader;

import com.daltevex.data.typemap.DefaultTypemapModel;
import com.daltevex.data.typemap.InvalidValueException;
import com.daltevex.data.typemap.TypemapModel;
import com.daltevex.util.logging.Logging;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.text.StrTokenizer;

/**
 * Reads delimited text: a header row of column names, then an optional row of type names as
 * {@link DefaultTypemapModel} knows them (e.g. <code>Double</code>, <code>Date[yyyy-MM-dd]</code>,
 * <code>StringPath</code>), then the values. With the type row, the values are built by the builders of the types;
 * without it, every column has the default type. Empty fields are missing values; a field quoted with double quotes
 * may hold delimiters and line breaks. With a {@link FileLoader}, the relative file, image and URL values are taken
 * from the location of the data file.
 */
public class PerfectDataReader implements DataReader {

    /**
     * Type names whose values become local paths once resolved by the file loader.
     */
    private static final List<String> FILE_TYPES = Arrays.asList("File", "DataFile", "Image", "Icon");

    private static final List<String> URL_TYPES = Arrays.asList("URL", "DataURL");

    private final BufferedReader reader;

    private final StrTokenizer tokenizer;

    private final String[] columnNames;

    private final TypemapModel.Builder[] builders;

    private boolean hasClassHeader;

    private FileLoader fileLoader;

    private String[] nextTokens;

    /**
     * Empty until the first nextRow, so hasMoreColumn is false before it.
     */
    private String[] tokens = new String[0];

    private int column;

    private int lineNumber;

    private int nextLineNumber;

    private int rowLineNumber;

    /**
     * @param reader         the text
     * @param tokenizer      splits a line into its fields, see {@link TokenizerFactory}
     * @param hasHeader      true if the first row holds the column names
     * @param hasClassHeader true if the row after the names surely holds type names; if false, it is taken as the
     *                       type row when each of its fields names a type
     * @param defaultType    type name of the columns when there is no type row
     */
    public PerfectDataReader(final Reader reader, final StrTokenizer tokenizer, final boolean hasHeader, final boolean hasClassHeader,
                             final String defaultType) {
        this.reader = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
        this.tokenizer = tokenizer;
        final TypemapModel typemapModel = new DefaultTypemapModel();
        // The first record fixes the column count, whether it is the header or the first data row.
        nextTokens = readTokens();
        final int columnCount = nextTokens != null ? nextTokens.length : 0;
        columnNames = hasHeader && nextTokens != null ? nextTokens : new String[columnCount];
        if (hasHeader) {
            nextTokens = readTokens();
        }
        // With no record after the header there is no type row. Otherwise a true hasClassHeader is
        // kept as given.
        this.hasClassHeader = nextTokens != null;
        if (!hasClassHeader && nextTokens != null) {
            boolean isEmpty = true;
            // Empty fields are skipped. The first non-empty field that names no type ends the
            // search, and a row of only empty fields is not a type row.
            for (int i = 0; i < nextTokens.length && this.hasClassHeader; i++) {
                if (nextTokens[i].length() > 0) {
                    isEmpty = false;
                    this.hasClassHeader = typemapModel.findBuilder(nextTokens[i]) != null;
                }
            }
            this.hasClassHeader = this.hasClassHeader && !isEmpty;
        }
        builders = new TypemapModel.Builder[columnCount];
        try {
            for (int i = 0; i < columnCount; i++) {
                // Columns past the end of the type row, or with an empty type name, take the
                // default type.
                final boolean typed = this.hasClassHeader && i < nextTokens.length && nextTokens[i].length() > 0;
                builders[i] = typemapModel.getBuilder(typed ? nextTokens[i] : defaultType);
            }
        } catch (Exception e) {
            // An unknown type name, given or default, fails the construction; lineNumber is then
            // the last line read.
            throw new IllegalArgumentException("Unknown type at line " + lineNumber + ": " + e.getMessage(), e);
        }
        if (this.hasClassHeader) {
            // Skips the type row, so nextTokens holds the first data row.
            nextTokens = readTokens();
        }
    }

    /**
     * Reads the fields of the next record, which goes on over the next lines while a quoted field is open.
     */
    private String[] readTokens() {
        try {
            String line = reader.readLine();
            if (line == null) {
                return null;
            }
            // nextLineNumber keeps the first line of the record; lineNumber counts every line
            // read, continuation lines included.
            nextLineNumber = ++lineNumber;
            String next;
            // An unclosed quote joins all lines up to the end of the input.
            while (isQuoteOpen(line) && (next = reader.readLine()) != null) {
                lineNumber++;
                line = line + "\n" + next;
            }
            return tokenizer.reset(line).getTokenArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A quote opens a field only at its start, with at most blanks before it. Inside a quoted
     * field, a doubled quote is a literal quote. For example, a"b opens nothing, while "x, ""y""
     * stays open.
     */
    private boolean isQuoteOpen(final String line) {
        final char[] chars = line.toCharArray();
        boolean quoted = false;
        boolean fieldStart = true;
        for (int i = 0; i < chars.length; i++) {
            if (quoted) {
                if (chars[i] == '"') {
                    if (i + 1 < chars.length && chars[i + 1] == '"') {
                        i++;
                    } else {
                        quoted = false;
                    }
                }
            } else if (tokenizer.getDelimiterMatcher().isMatch(chars, i) > 0) {
                fieldStart = true;
            } else if (chars[i] == '"' && fieldStart) {
                quoted = true;
                fieldStart = false;
            } else if (chars[i] > ' ') {
                fieldStart = false;
            }
        }
        return quoted;
    }

    public void setFileLoader(final FileLoader fileLoader) {
        this.fileLoader = fileLoader;
    }

    /**
     * @return true if the data has a row of type names
     */
    public boolean isHasClassHeader() {
        return hasClassHeader;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public Object getColumnName(final int column) {
        return columnNames[column];
    }

    public Class getClass(final int column) {
        return builders[column].getType();
    }

    public int getRowCount() {
        return -1;
    }

    public boolean hasMoreRow() {
        return nextTokens != null;
    }

    public void nextRow() {
        tokens = nextTokens;
        rowLineNumber = nextLineNumber;
        column = 0;
        nextTokens = readTokens();
    }

    public boolean hasMoreColumn() {
        // Fields past the column count are ignored, and a short record ends its row early.
        return column < tokens.length && column < columnNames.length;
    }

    public Object nextColumn() {
        final TypemapModel.Builder builder = builders[column];
        final String text = column < tokens.length ? tokens[column] : "";
        column++;
        // Empty fields are missing values and never reach the builder.
        if (text.length() == 0) {
            return null;
        }
        try {
            return builder.create(locate(builder.getName(), text));
        } catch (Exception e) {
            final InvalidValueException invalidValueException = new InvalidValueException("Invalid " + builder.getName() + " value \""
                    + text + "\" at line " + getLineNumber(), e);
            // Thrown only when Logging's process returns true; otherwise the bad value is read as
            // missing.
            if (Logging.getInstance().process(invalidValueException)) {
                throw new RuntimeException(invalidValueException.getMessage(), invalidValueException);
            }
            return null;
        }
    }

    /**
     * @return the text of a file, image or URL value with its relative location resolved by the file loader
     */
    private String locate(final String typeName, final String text) throws Exception {
        if (fileLoader == null || !(FILE_TYPES.contains(typeName) || URL_TYPES.contains(typeName))) {
            return text;
        }
        final URL url = fileLoader.getURL(text);
        // File types with a file: URL become a local path, e.g. file:/data/a.png gives /data/a.png
        // on Unix. Other types and protocols keep the URL text.
        return URL_TYPES.contains(typeName) || !"file".equals(url.getProtocol()) ? url.toString() : new File(url.toURI()).getPath();
    }

    public int getLineNumber() {
        return rowLineNumber;
    }

    public void close() {
        try {
            reader.close();
        } catch (IOException e) {
            Logging.getInstance().process(e);
        }
    }

}
