/*
 * Loads a tab-separated table whose first line names the columns and whose second line gives each
 * column's type. One data row follows per line, up to end of input or the first empty line. The
 * constructor sorts the header into ordered string and numeric column lists, buffers the rows,
 * then parses each row into column-major arrays. Any tokens beyond the typed columns become a path
 * whose last part names the row. The getters map a column index onto that layout: optional Path
 * and Name columns first, then string columns, then numeric columns as Double.
 */
package com.daltevex.data.table;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.apache.commons.lang.text.StrTokenizer;

public class Tm3TableModel extends AbstractTableModel {

    private int rowCount;
    /**
     * Indexed [numeric column][row]; every numeric type, dates included, is stored as a double.
     */
    private double[][] numericValues;
    /**
     * Indexed [string column][row], in the order the string columns appear in the header.
     */
    private String[][] stringValues;
    private List numericColumnNames;
    private List stringColumnNames;
    /**
     * Set as soon as any row has tokens beyond the typed columns. It then adds Path and Name
     * columns for every row, so a row without extra tokens gets an empty path and its row number
     * as name.
     */
    private boolean pathColumns;
    /**
     * One path array per row, in row order; the constructor's local list of the same name shadows
     * this field, which is why it is reached through this there.
     */
    private final List<String[]> pathParts = new java.util.ArrayList<String[]>();
    private final List<String> names = new java.util.ArrayList<String>();

    /**
     * The stream must start with a name line and a type line; a number that fails to parse or a
     * date with fewer than three fields ends construction with an unchecked exception.
     */
    public Tm3TableModel(InputStream inputStream) throws IOException {
        final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        final String nameLine = bufferedReader.readLine().trim();
        final String typeLine = bufferedReader.readLine().trim();
        final List<String> lines = new ArrayList<String>();

        final StrTokenizer nameTokenizer = StrTokenizer.getTSVInstance(nameLine);
        final StrTokenizer typeTokenizer = StrTokenizer.getTSVInstance(typeLine);
        numericColumnNames = new ArrayList();
        stringColumnNames = new ArrayList();
        final List typesList = new ArrayList();
        // Columns come from the type line, but if the name line runs out first the loop stops, so
        // the shorter of the two lines sets the column count.
        while (typeTokenizer.hasNext()) {
            String name = null;
            String typeString = null;
            try {
                typeString = typeTokenizer.nextToken();
                name = nameTokenizer.nextToken();
            } catch (NoSuchElementException nse) {
                break;
            }
            // Types are matched without regard to case. A type other than string, integer, double,
            // float, date or sfr still enters typesList, so its data token is later read and
            // dropped without making a column.
            typeString = typeString.trim().toLowerCase();
            if (typeString.equalsIgnoreCase("string")) {
                stringColumnNames.add(name);
            }
            List typeList = new ArrayList();
            if (typeString.equalsIgnoreCase("integer")) {
                numericColumnNames.add(name);
                typeList.add("integer");
            }
            if (typeString.equalsIgnoreCase("double")) {
                numericColumnNames.add(name);
                typeList.add("double");
            }
            if (typeString.equalsIgnoreCase("float")) {
                numericColumnNames.add(name);
                typeList.add("float");
            }
            if (typeString.equalsIgnoreCase("date")) {
                numericColumnNames.add(name);
                typeList.add("date");
            }
            if (typeString.equalsIgnoreCase("sfr")) {
                numericColumnNames.add(name);
                typeList.add("sfr");
            }
            if (typeString.equalsIgnoreCase("integer") || typeString.equalsIgnoreCase("double") || typeString.equalsIgnoreCase("date") || typeString.equalsIgnoreCase("SFr")) {

            }
            typesList.add(typeString);
        }
        rowCount = 0;
        String line = bufferedReader.readLine();
        // This first pass only counts and buffers rows so the arrays can be sized exactly; an
        // empty line ends the data just as end of input does.
        while (line != null && line.length() > 0) {
            rowCount++;
            lines.add(line);
            line = bufferedReader.readLine();
        }
        numericValues = new double[numericColumnNames.size()][rowCount];
        stringValues = new String[stringColumnNames.size()][rowCount];
        final Iterator<String> rowLines = lines.iterator();
        int row = 0;
        line = rowLines.hasNext() ? rowLines.next() : null;
        while (line != null && line.length() > 0) {
            {
                int stringColumn = 0;
                int numericColumn = 0;
                // Each entry of typesList consumes one token in order, and the string and numeric
                // counters advance separately, matching the order names were added to each list. A
                // row with fewer tokens leaves its remaining cells null or 0.0.
                final StrTokenizer tsvTokenizer = StrTokenizer.getTSVInstance(line);
                Iterator typesIterator = typesList.iterator();
                while (typesIterator.hasNext()) {
                    String type = (String) typesIterator.next();
                    if (tsvTokenizer.hasNext()) {
                        String token = tsvTokenizer.nextToken();
                        // A token wrapped in double quotes is stored without them, so "ab" becomes
                        // ab.
                        if (token.startsWith("\"") && token.endsWith("\"")) {
                            token = token.substring(1, token.length() - 1);
                        }
                        if (type.equalsIgnoreCase("string")) {
                            stringValues[stringColumn][row] = token;
                            stringColumn++;
                        }
                        if (type.equalsIgnoreCase("integer")) {
                            numericValues[numericColumn][row] = Double.parseDouble(token);
                            numericColumn++;
                        }
                        if (type.equalsIgnoreCase("float")) {
                            numericValues[numericColumn][row] = Double.parseDouble(token);
                            numericColumn++;
                        }
                        if (type.equalsIgnoreCase("double")) {
                            numericValues[numericColumn][row] = Double.parseDouble(token);
                            numericColumn++;
                        }
                        if (type.equalsIgnoreCase("date")) {
                            // three comma-separated fields packed into one number: third * 10000 + second * 100 + first
                            final StringTokenizer dateTokenizer = new StringTokenizer(token, ",");
                            final String yearString = dateTokenizer.nextToken();
                            final String monthString = dateTokenizer.nextToken();
                            final String dayOfMonthString = dateTokenizer.nextToken();
                            // For the token 1,2,3 this stores 3 * 10000 + 2 * 100 + 1 = 30201;
                            // fewer than three fields makes nextToken throw
                            // NoSuchElementException.
                            final double packedDate = Double.parseDouble(dayOfMonthString) * 10000 + Double.parseDouble(monthString) * 100 + Double.parseDouble(yearString);
                            final String date = yearString + "." + monthString + "." + dayOfMonthString;
                            numericValues[numericColumn][row] = packedDate;
                            numericColumn++;
                        }
                        if (type.equalsIgnoreCase("sfr")) {
                            numericValues[numericColumn][row] = Double.parseDouble(token);
                            numericColumn++;
                        }
                    }
                }
                final java.util.List<String> pathParts = new java.util.ArrayList<String>();
                // Tokens left over after the typed columns form the row's path.
                while (tsvTokenizer.hasNext()) {
                    pathColumns = true;
                    pathParts.add(tsvTokenizer.nextToken());
                }
                // The row number is appended as a fallback name and then left out of the stored
                // path: extra tokens a and b on row 3 give parts [a, b, 3], path [a, b] and name
                // b.
                pathParts.add(java.lang.Integer.toString(row));
                final String[] fullPath = new String[pathParts.size() - 1];
                // the row's name is its last path part (the row number where it has none)
                names.add(pathParts.get(Math.max(0, pathParts.size() - 2)));
                for (int part = 0; part < pathParts.size() - 1; part++) {
                    fullPath[part] = pathParts.get(part);
                }
                this.pathParts.add(fullPath);
                row++;
            }
            line = rowLines.hasNext() ? rowLines.next() : null;
        }
        bufferedReader.close();
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        // With paths, indexes 0 and 1 shift to -2 and -1 for the Path and Name columns. With two
        // string columns, index 3 becomes 1, a string column, and index 4 becomes 2, the first
        // numeric one.
        if (pathColumns) columnIndex -= 2;
        switch (columnIndex) {
            case -2:
                return String[].class;
            case -1:
                return String.class;
        }
        if (columnIndex < stringColumnNames.size()) return String.class;
        return Double.class;
    }

    public int getColumnCount() {
        return (pathColumns ? 2 : 0) + stringColumnNames.size() + numericColumnNames.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (pathColumns) columnIndex -= 2;
        switch (columnIndex) {
            case -2:
                return "Path";
            case -1:
                return "Name";
        }
        if (columnIndex < stringColumnNames.size()) return (String) stringColumnNames.get(columnIndex);
        // Numeric names follow the string names in column order, so the string count is subtracted
        // to index the numeric list.
        return (String) numericColumnNames.get(columnIndex - stringColumnNames.size());
    }

    public int getRowCount() {
        return rowCount;
    }

    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final int index = pathColumns ? columnIndex - 2 : columnIndex;
        switch (index) {
            case -2:
                return pathParts.get(rowIndex);
            case -1:
                return names.get(rowIndex);
        }
        if (index < stringColumnNames.size()) return stringValues[index][rowIndex];
        // The double is boxed to a Double, matching what getColumnClass reports.
        return numericValues[index - stringColumnNames.size()][rowIndex];
    }
}
