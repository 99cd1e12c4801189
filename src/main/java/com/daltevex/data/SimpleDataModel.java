/*
 * Holds a table of cells in memory as a row-major object array, with a name and a class for each
 * column, and exposes it through the data-model accessors. Four constructors fill the table: an
 * empty one for deserialization, a copy of another model, a parser for tab-separated text whose
 * first two lines give column names and type names, and a loader that pulls rows from a
 * DataReader. The DataReader loader and readExternal both make a cell that equals the cell above
 * it hold that same object. writeExternal and readExternal share one stream layout: a header, the
 * names, the classes, a presence flag per cell, then the present values column by column.
 */
package com.daltevex.data;

import com.daltevex.data.reader.DataReader;
import com.daltevex.data.typemap.DefaultTypemapModel;
import com.daltevex.util.logging.Logging;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public final class SimpleDataModel extends AbstractDataModel implements Externalizable {
    static final long serialVersionUID = -3175316423606085277L;

    /**
     * Cells indexed as values[row][column]; a null entry marks a missing value, which is what
     * isAvailable reports, and the outer array's length is the row count.
     */
    private Object[][] values;
    /**
     * One name per column; its length is what getColumnCount returns, so it must stay the same
     * length as columnClasses and as each row of values.
     */
    private Object[] columnNames;
    /**
     * The declared class of each column; writeExternal and readExternal use it to choose how each
     * cell is encoded, so it has to match the objects actually stored in that column.
     */
    private Class[] columnClasses;

    /**
     * Leaves all three arrays null, so every accessor fails until readExternal has filled them;
     * Externalizable needs this public no-argument constructor to rebuild an instance.
     */
    public SimpleDataModel() {
    }

    /**
     * Copies names, classes and cells from another model, storing whatever object getValueAt
     * returns; cells the source reports as unavailable become null here, so isAvailable gives the
     * same answer afterwards.
     */
    public SimpleDataModel(DataModel model) {
        columnNames = new Object[model.getColumnCount()];
        columnClasses = new Class[model.getColumnCount()];
        values = new Object[model.getRowCount()][model.getColumnCount()];
        for (int iColumn = 0; iColumn < model.getColumnCount(); iColumn++) {
            columnNames[iColumn] = model.getColumnName(iColumn);
            columnClasses[iColumn] = model.getColumnClass(iColumn);
            for (int iRow = 0; iRow < model.getRowCount(); iRow++) {
                if (model.isAvailable(iRow, iColumn)) values[iRow][iColumn] =  model.getValueAt(iRow, iColumn);
                else values[iRow][iColumn] = null;
            }
        }
    }

    /**
     * Parses tab-separated text in which the first line holds column names, the second holds one
     * type name per column, and each later line is one data row. Any failure, including an
     * unresolvable type or an empty input (readLine returns null and the tokenizer throws), is
     * rethrown as IllegalArgumentException carrying the current line number and the last token
     * read.
     */
    public SimpleDataModel(Reader reader) {
        int columnCount;
        Class[] newInstanceParamTypes;
        // parse the Reader
        LineNumberReader lineNumberReader = new LineNumberReader(reader);
        StringTokenizer lineTokenizer;
        String line;
        StringTokenizer tokenizer;
        Vector rows = new Vector();
        Constructor[] constructors;
        Vector vector;
        Object object;
        // Starts empty so the error message below has a token to show even when the failure comes
        // before any data cell is read.
        String token = "";
        int iColumn;
        try {
            // Header lines are split with StringTokenizer, which skips empty fields between
            // adjacent tabs; the column count comes from the type line alone, so a names line with
            // fewer names makes nextToken throw further down and aborts the parse.
            lineTokenizer = new StringTokenizer(lineNumberReader.readLine(), "\t");
            tokenizer = new StringTokenizer(lineNumberReader.readLine(), "\t");
            columnCount = tokenizer.countTokens();
            columnNames = new Object[columnCount];
            columnClasses = new Class[columnCount];
            constructors = new Constructor[columnCount];
            newInstanceParamTypes = new Class[1];
            newInstanceParamTypes[0] = String.class;
            for (iColumn = 0; iColumn < columnCount; iColumn++) {
                columnNames[iColumn] = lineTokenizer.nextToken();
                String type = tokenizer.nextToken();
                try {
                    // A type name is first tried as written, so a fully qualified name is found
                    // directly; if that class does not exist the name is retried under java.lang,
                    // so "Double" resolves to java.lang.Double. Classes are loaded without being
                    // initialized, and if both lookups fail the second ClassNotFoundException ends
                    // the whole parse.
                    columnClasses[iColumn] = Class.forName(type, false, SimpleDataModel.class.getClassLoader());
                } catch (ClassNotFoundException e) {
                    // default to java.lang. classes if not found
                    // mostly for Double, String, Float, Integer...
                    columnClasses[iColumn] = Class.forName("java.lang." + type, false, SimpleDataModel.class.getClassLoader());
                }
                // only value types are built from the text of a cell
                if (columnClasses[iColumn] == null || !DefaultTypemapModel.isValueType(columnClasses[iColumn])) {
                    throw new ClassNotFoundException(type);
                }
                // Each column needs a public constructor taking one String, because every data
                // cell is built by passing its trimmed text to it; getConstructor throws
                // NoSuchMethodException when there is none, which also aborts the parse.
                constructors[iColumn] = columnClasses[iColumn].getConstructor(newInstanceParamTypes);
                if (constructors[iColumn] == null) {
                    throw new ClassNotFoundException(newInstanceParamTypes.toString());
                }
            }
            // Reads data rows until end of input; each row becomes a Vector with exactly
            // columnCount elements, so the later lookup by column index always finds an element.
            while (true) {
                line = lineNumberReader.readLine();
                if (null == line) break;
                vector = new Vector(columnCount);
                // The limit of -1 keeps empty fields, including trailing ones, so "1\t\t3" gives
                // three fields and the empty middle one lands in column 1 as a missing value
                // instead of shifting 3 left; a line with fewer fields gets null for the absent
                // columns, and extra fields are ignored.
                String[] fields = line.split("\t", -1);
                for (iColumn = 0; iColumn < columnCount; iColumn++) {
                    if (iColumn < fields.length) token = fields[iColumn].trim();
                    else token = null;

                    // These marker strings, along with an empty or absent field, are stored as
                    // null; "NaN", "Infinity" and "-Infinity" count as missing too, so a numeric
                    // column never holds those values when loaded from text.
                    if (token == null || token.equals("") || token.equals("n.a.") ||
                            token.equals("N/A") || token.equals("x") || token.equals("NaN") || token.equals("---") || token.equals("Infinity") || token.equals("-Infinity")) {
                        // found a null
                        vector.addElement(null);
                    } else {
                        // found something to parse
                        // use the constructor
                        Object[] initArgs = new Object[1];
                        initArgs[0] = token;
                        try {
                            // If Integer is the column class, the token "42" becomes new
                            // Integer("42"), while "4.2" makes the constructor throw
                            // NumberFormatException, which reflection wraps in
                            // InvocationTargetException and the catch below handles.
                            object = constructors[iColumn].newInstance(initArgs);
                            if (object!=null) vector.addElement(object);
                            else {
                                System.err.println("Instantiation failed for " + token + " as " + constructors[iColumn] + " at line " + lineNumberReader.getLineNumber());
                                throw new NoSuchFieldException("Instantiation failed for " + token + ",constructor=" + constructors[iColumn]);
                            }
                        } catch (Exception e) {
                            // Any failure to build one cell, including the exception thrown just
                            // above, is logged and stored as null, so one bad cell does not abort
                            // the file.
                            Logging.getInstance().process(e);
                            System.err.println("Instantiation failed for " + token + " as " + constructors[iColumn] + " at line " + lineNumberReader.getLineNumber());
                            // keep the cell as a missing value, so the later cells stay in their columns
                            vector.addElement(null);
                        }
                    }
                }
                rows.addElement(vector);
            }
            // put the rows & columns in our data structures
            values = new Object[rows.size()][columnCount];
            for (iColumn = 0; iColumn < columnCount; iColumn++) {
                for (int iRow = 0; iRow < rows.size(); iRow++) {
                    object = ((Vector) rows.elementAt(iRow)).elementAt(iColumn);
                    values[iRow][iColumn] = object;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Error in reading line number " + lineNumberReader.getLineNumber() + ". Token is " + token, e);
        } finally {
            try {
                // The reader passed in is closed here on success as well as on failure, so the
                // caller cannot reuse it; a failure to close is only logged.
                reader.close();
            } catch (IOException e) {
                Logging.getInstance().process(e);
            }
        }
    }

    /**
     * Loads the table from a DataReader, taking names and classes from it first. A row count of -1
     * means the count is not known in advance, so rows are streamed until hasMoreRow is false;
     * otherwise exactly that many rows are read. Any exception is rethrown as
     * IllegalArgumentException with the reader's line number.
     */
    public SimpleDataModel(DataReader reader) {
        try {
            columnNames = new Object[reader.getColumnCount()];
            columnClasses = new Class[reader.getColumnCount()];
            for (int column = 0; column < reader.getColumnCount(); column++) {
                columnNames[column] = reader.getColumnName(column);
                columnClasses[column] = reader.getClass(column);
            }

            // The last row kept so far; a cell equal to the cell above it reuses that earlier
            // object, so a run of equal values in a column shares one instance.
            Object[] lastLine = null;
            
            if (reader.getRowCount() == -1) {
                List rows = new ArrayList();
                while (reader.hasMoreRow()) {
                    // In this branch nextRow is called before a row's cells are read, whereas the
                    // counted branch below calls it after each row.
                    reader.nextRow();
                    // A row for which the reader reports no columns at all is skipped entirely.
                    if (reader.hasMoreColumn()) {
                        Object[] line = new Object[reader.getColumnCount()];
                        boolean isOnlyNull = true;
                        for (int column = 0; column < reader.getColumnCount(); column++) {
                            // Once the reader runs out of columns, the remaining cells stay null;
                            // a row yielding two values in a four-column table keeps columns 2 and
                            // 3 empty.
                            if (reader.hasMoreColumn()) {
                                Object object = reader.nextColumn();

                                if (object != null) {
                                    line[column] = object;
                                    // The comparison is with the last row kept, not with the row
                                    // read just before, because all-null rows are dropped.
                                    if (lastLine != null && lastLine[column] != null && lastLine[column].equals(line[column])) {
                                        line[column] = lastLine[column];
                                    }
                                    isOnlyNull = false;
                                }
                            } else {
                                line[column] = null;
                            }
                        }
                        // A row whose cells are all null is dropped, so the final row count can be
                        // lower than the number of rows the reader produced.
                        if (!isOnlyNull) {
                            rows.add(line);
                            lastLine = line;
                        }
                    }
                }
                values = new Object[rows.size()][];
                for (int i = 0; i < rows.size(); i++) {
                    values[i] = (Object[]) rows.get(i);
                }
            } else {
                // With a known count every row is kept, even all-null ones, and each cell is taken
                // with nextColumn without checking hasMoreColumn.
                values = new Object[reader.getRowCount()][reader.getColumnCount()];
                for (int row = 0; row < reader.getRowCount(); row++) {
                    for (int column = 0; column < reader.getColumnCount(); column++) {
                        Object object = reader.nextColumn();
                        // Same sharing rule, checked against the row just above: if row 0 column 1
                        // holds "EUR" and row 1 reads an equal string, row 1 stores row 0's
                        // object.
                        if (row > 0 && values[row - 1][column] != null && values[row - 1][column].equals(object)) {
                            object = values[row - 1][column];
                        }
                        values[row][column] = object;
                    }
                    reader.nextRow();
                }
            }

        } catch (Exception e) {
            throw new IllegalArgumentException("Error in reading line number " + reader.getLineNumber(), e);
        }
    }

    /**
     * Returns the value for the cell at <code>columnIndex</code> and
     * <code>rowIndex</code>.
     *
     * @param rowIndex    the row whose value is to be queried
     * @param columnIndex the column whose value is to be queried
     * @return the value Object at the specified cell
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Throws ArrayIndexOutOfBoundsException for indexes outside the table; a null result means
        // the cell is missing.
        return values[rowIndex][columnIndex];
    }

    /**
     * Returns true if the cell at <code>rowIndex</code> and
     * <code>columnIndex</code>
     * holds a non-null value.
     *
     * @param rowIndex    the row whose value is to be queried
     * @param columnIndex the column whose value is to be queried
     * @return true if the cell holds a value
     */
    public boolean isAvailable(int rowIndex, int columnIndex) {
        // Availability is derived only from null, so the table cannot hold null as a real value
        // distinct from a missing one.
        if (values[rowIndex][columnIndex] != null) return true;
        return false;
    }

    /**
     * Returns the name of the given column.
     *
     * @param column the column being queried
     * @return the name of <code>column</code>
     */
    public Object getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * The class returned here also decides how writeExternal encodes every present cell of the
     * column.
     */
    public Class getColumnClass(int column) {
        return columnClasses[column];
    }

    public int getRowCount() {
        // Counts rows from the cell array, so it is zero for an empty table and fails if values
        // has not been set by a constructor or readExternal.
        return values.length;
    }

    public int getColumnCount() {
        // Taken from the names array, which every filling path sizes to the column count, so it is
        // correct even when there are no rows.
        return columnNames.length;
    }

    /**
     * Writes the table as the int 10000, the row count, the column count, every column name, every
     * column class, one boolean per cell in row-major order, then for each column in turn the
     * values of its present cells only, top to bottom. readExternal reads in exactly this order,
     * so the two methods must change together.
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        // readExternal only checks that this leading int is positive before reading the rest.
        out.writeInt(10000);    
        
        out.writeInt(getRowCount());

        out.writeInt(getColumnCount());

        for (int iColumn = 0; iColumn < getColumnCount(); iColumn++) {
            out.writeObject(columnNames[iColumn]);
        }
        for (int iColumn = 0; iColumn < getColumnCount(); iColumn++) {
            out.writeObject(columnClasses[iColumn]);
        }

        // These flags tell readExternal which cells have a value in the stream; missing cells
        // write nothing in the value section.
        for (int iRow = 0; iRow < getRowCount(); iRow++) {
            for (int iColumn = 0; iColumn < getColumnCount(); iColumn++) {
                out.writeBoolean(isAvailable(iRow, iColumn));
            }
        }

        // Known wrapper columns are written as raw primitives through their Number or Boolean
        // value, so a cell holding 7 in an Integer column takes the four bytes of writeInt instead
        // of a serialized object.
        for (int iColumn = 0; iColumn < getColumnCount(); iColumn++) {
            Class columnClass = getColumnClass(iColumn);
            if (columnClass == Double.class) {
                for (int iRow = 0; iRow < getRowCount(); iRow++) {
                    if (isAvailable(iRow, iColumn)) {

                        if (values[iRow][iColumn] instanceof Number) {
                            out.writeDouble(((Number) values[iRow][iColumn]).doubleValue());
                        } else {
                            Logging.getInstance().process(new ClassCastException("Row " + iRow + ", column " + iColumn + ": " + values[iRow][iColumn].getClass().getSimpleName() + " (" + values[iRow][iColumn] + ") cannot be cast to Number"));
                        }
                    }
                }
            } else if (columnClass == Float.class) {
                for (int iRow = 0; iRow < getRowCount(); iRow++) {
                    if (isAvailable(iRow, iColumn)) {

                        if (values[iRow][iColumn] instanceof Number) {
                            out.writeFloat(((Number) values[iRow][iColumn]).floatValue());
                        } else {
                            Logging.getInstance().process(new ClassCastException("Row " + iRow + ", column " + iColumn + ": " + values[iRow][iColumn].getClass().getSimpleName() + " (" + values[iRow][iColumn] + ") cannot be cast to Float"));
                        }
                    }
                }
            } else if (columnClass == Long.class) {
                for (int iRow = 0; iRow < getRowCount(); iRow++) {
                    if (isAvailable(iRow, iColumn)) {

                        if (values[iRow][iColumn] instanceof Number) {
                            out.writeLong(((Number) values[iRow][iColumn]).longValue());
                        } else {
                            Logging.getInstance().process(new ClassCastException("Row " + iRow + ", column " + iColumn + ": " + values[iRow][iColumn].getClass().getSimpleName() + " (" + values[iRow][iColumn] + ") cannot be cast to Long"));
                        }
                    }
                }
            } else if (columnClass == Integer.class) {
                for (int iRow = 0; iRow < getRowCount(); iRow++) {
                    if (isAvailable(iRow, iColumn)) {

                        if (values[iRow][iColumn] instanceof Number) {
                            out.writeInt(((Number) values[iRow][iColumn]).intValue());
                        } else {
                            Logging.getInstance().process(new ClassCastException("Row " + iRow + ", column " + iColumn + ": " + values[iRow][iColumn].getClass().getSimpleName() + " (" + values[iRow][iColumn] + ") cannot be cast to Integer"));
                        }
                    }
                }
            } else if (columnClass == Short.class) {
                for (int iRow = 0; iRow < getRowCount(); iRow++) {
                    if (isAvailable(iRow, iColumn)) {

                        if (values[iRow][iColumn] instanceof Number) {
                            out.writeShort(((Number) values[iRow][iColumn]).shortValue());
                        } else {
                            Logging.getInstance().process(new ClassCastException("Row " + iRow + ", column " + iColumn + ": " + values[iRow][iColumn].getClass().getSimpleName() + " (" + values[iRow][iColumn] + ") cannot be cast to Short"));
                        }
                    }
                }
            } else if (columnClass == Byte.class) {
                for (int iRow = 0; iRow < getRowCount(); iRow++) {
                    if (isAvailable(iRow, iColumn)) {

                        if (values[iRow][iColumn] instanceof Number) {
                            out.writeByte(((Number) values[iRow][iColumn]).byteValue());
                        } else {
                            Logging.getInstance().process(new ClassCastException("Row " + iRow + ", column " + iColumn + ": " + values[iRow][iColumn].getClass().getSimpleName() + " (" + values[iRow][iColumn] + ") cannot be cast to Byte"));
                        }
                    }
                }
            } else if (columnClass == Boolean.class) {
                for (int iRow = 0; iRow < getRowCount(); iRow++) {
                    if (isAvailable(iRow, iColumn)) {

                        if (values[iRow][iColumn] instanceof Boolean) {
                            out.writeBoolean(((Boolean) values[iRow][iColumn]));
                        } else {
                            Logging.getInstance().process(new ClassCastException("Row " + iRow + ", column " + iColumn + ": " + values[iRow][iColumn].getClass().getSimpleName() + " (" + values[iRow][iColumn] + ") cannot be cast to Boolean"));
                        }
                    }
                }
            } else if (columnClass == BufferedImage.class) {
                for (int iRow = 0; iRow < getRowCount(); iRow++) {
                    if (isAvailable(iRow, iColumn)) {

                        if (values[iRow][iColumn] instanceof BufferedImage) {
                            // Images are encoded as PNG into memory and written as one byte array
                            // object; ImageIO's disk cache is switched off for the encoding and
                            // the previous setting is restored afterwards.
                            boolean useCache = javax.imageio.ImageIO.getUseCache();
                            javax.imageio.ImageIO.setUseCache(false);
                            java.io.ByteArrayOutputStream imageData = new java.io.ByteArrayOutputStream();
                            javax.imageio.ImageIO.write((BufferedImage) values[iRow][iColumn], "png", imageData);
                            out.writeObject(imageData.toByteArray());
                            javax.imageio.ImageIO.setUseCache(useCache);
                        } else {
                            Logging.getInstance().process(new ClassCastException("Row " + iRow + ", column " + iColumn + ": " + values[iRow][iColumn].getClass().getSimpleName() + "(" + values[iRow][iColumn] + ") cannot be cast to BufferedImage"));
                        }
                    }
                }
            } else {
                // Other column classes fall back to writeObject for each present cell.
                for (int iRow = 0; iRow < getRowCount(); iRow++) {
                    if (isAvailable(iRow, iColumn)) {
                        out.writeObject(values[iRow][iColumn]);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the table from the layout writeExternal produces; when the leading int is not
     * positive nothing more is read and the fields keep their previous values.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

        int magicNumber = in.readInt();
        if (magicNumber > 0) {
            int rowCount = in.readInt();
            int columnCount = in.readInt();

            columnNames = new Object[columnCount];
            columnClasses = new Class[columnCount];
            // values and columnNames are set before the loops below because those loops bound
            // themselves with getRowCount and getColumnCount, which read these arrays' lengths.
            values = new Object[rowCount][columnCount];

            for (int iColumn = 0; iColumn < columnCount; iColumn++) {
                columnNames[iColumn] = in.readObject();
            }
            for (int iColumn = 0; iColumn < columnCount; iColumn++) {
                columnClasses[iColumn] = (Class) in.readObject();
            }

            // Every presence flag is read, in the same row-major order it was written, before any
            // value is read.
            boolean[][] availableOrNull = new boolean[rowCount][columnCount];

            for (int iRow = 0; iRow < getRowCount(); iRow++) {
                for (int iColumn = 0; iColumn < getColumnCount(); iColumn++) {
                    availableOrNull[iRow][iColumn] = in.readBoolean();
                }
            }

            // Values come column by column. For an Integer column with cells 3, 3 and missing, the
            // flags are true, true, false and the stream holds two ints 3; row 0 gets a new
            // Integer 3, row 1 reuses row 0's object because it is equal, and row 2 stays null.
            for (int iColumn = 0; iColumn < getColumnCount(); iColumn++) {
                Class columnClass = getColumnClass(iColumn);
                if (columnClass == Double.class) {
                    for (int iRow = 0; iRow < getRowCount(); iRow++) {
                        Object value;
                        if (availableOrNull[iRow][iColumn]) {
                            value = new Double(in.readDouble());
                            if (iRow > 0 && value.equals(values[iRow - 1][iColumn])) {
                                value = values[iRow - 1][iColumn];
                            }
                            values[iRow][iColumn] = value;
                        } else {
                            values[iRow][iColumn] = null;
                        }
                    }
                } else if (columnClass == Float.class) {
                    for (int iRow = 0; iRow < getRowCount(); iRow++) {
                        Object value;
                        if (availableOrNull[iRow][iColumn]) {
                            value = new Float(in.readFloat());
                            if (iRow > 0 && value.equals(values[iRow - 1][iColumn])) {
                                value = values[iRow - 1][iColumn];
                            }
                            values[iRow][iColumn] = value;
                        } else {
                            values[iRow][iColumn] = null;
                        }
                    }
                } else if (columnClass == Long.class) {
                    for (int iRow = 0; iRow < getRowCount(); iRow++) {
                        Object value;
                        if (availableOrNull[iRow][iColumn]) {
                            value = new Long(in.readLong());
                            if (iRow > 0 && value.equals(values[iRow - 1][iColumn])) {
                                value = values[iRow - 1][iColumn];
                            }
                            values[iRow][iColumn] = value;
                        } else {
                            values[iRow][iColumn] = null;
                        }
                    }
                } else if (columnClass == Integer.class) {
                    for (int iRow = 0; iRow < getRowCount(); iRow++) {
                        Object value;
                        if (availableOrNull[iRow][iColumn]) {
                            value = new Integer(in.readInt());
                            if (iRow > 0 && value.equals(values[iRow - 1][iColumn])) {
                                value = values[iRow - 1][iColumn];
                            }
                            values[iRow][iColumn] = value;
                        } else {
                            values[iRow][iColumn] = null;
                        }
                    }
                } else if (columnClass == Short.class) {
                    for (int iRow = 0; iRow < getRowCount(); iRow++) {
                        Object value;
                        if (availableOrNull[iRow][iColumn]) {
                            value = new Short(in.readShort());
                            if (iRow > 0 && value.equals(values[iRow - 1][iColumn])) {
                                value = values[iRow - 1][iColumn];
                            }
                            values[iRow][iColumn] = value;
                        } else {
                            values[iRow][iColumn] = null;
                        }
                    }
                } else if (columnClass == Byte.class) {
                    for (int iRow = 0; iRow < getRowCount(); iRow++) {
                        Object value;
                        if (availableOrNull[iRow][iColumn]) {
                            value = new Byte(in.readByte());
                            if (iRow > 0 && value.equals(values[iRow - 1][iColumn])) {
                                value = values[iRow - 1][iColumn];
                            }
                            values[iRow][iColumn] = value;
                        } else {
                            values[iRow][iColumn] = null;
                        }
                    }
                } else if (columnClass == Boolean.class) {
                    for (int iRow = 0; iRow < getRowCount(); iRow++) {
                        Object value;
                        if (availableOrNull[iRow][iColumn]) {
                            value = new Boolean(in.readBoolean());
                            if (iRow > 0 && value.equals(values[iRow - 1][iColumn])) {
                                value = values[iRow - 1][iColumn];
                            }
                            values[iRow][iColumn] = value;
                        } else {
                            values[iRow][iColumn] = null;
                        }
                    }
                } else if (columnClass == BufferedImage.class) {
                    for (int iRow = 0; iRow < getRowCount(); iRow++) {
                        Object value;
                        if (availableOrNull[iRow][iColumn]) {
                            // Mirrors the write side: the PNG bytes are read as one object and
                            // decoded, with ImageIO's cache turned off only around the decode.
                            boolean useCache = javax.imageio.ImageIO.getUseCache();
                            javax.imageio.ImageIO.setUseCache(false);
                            byte[] data = (byte[]) in.readObject();
                            value = javax.imageio.ImageIO.read(new ByteArrayInputStream(data));
                            javax.imageio.ImageIO.setUseCache(useCache);
                            if (iRow > 0 && value.equals(values[iRow - 1][iColumn])) {
                                value = values[iRow - 1][iColumn];
                            }
                            values[iRow][iColumn] = value;
                        } else {
                            values[iRow][iColumn] = null;
                        }
                    }
                } else {
                    // Columns of any other class read one object per present cell, in the same
                    // order writeExternal wrote them.
                    for (int iRow = 0; iRow < getRowCount(); iRow++) {
                        Object value;
                        if (availableOrNull[iRow][iColumn]) {
                            value = in.readObject();
                            if (iRow > 0 && value.equals(values[iRow - 1][iColumn])) {
                                value = values[iRow - 1][iColumn];
                            }
                            values[iRow][iColumn] = value;
                        } else {
                            values[iRow][iColumn] = null;
                        }
                    }
                }
            }
        }
    }
}
