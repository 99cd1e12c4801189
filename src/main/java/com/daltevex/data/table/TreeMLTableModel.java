/*
 * Builds a table from a TreeML XML document, read with a XOM Builder whose SAX reader resolves
 * every external entity to empty input. visitNode walks the document depth-first, calling
 * openElement before an element's children and closeElement after them. attributeDecl elements
 * create typed columns, each branch or leaf appends a row, and attribute elements set values on
 * the most recently appended row. currentPath works as a stack of enclosing branch names, pushed
 * on open and popped on close, and gives each row its path. Column 0 reports that path, and the
 * declared columns follow in declaration order.
 */
package com.daltevex.data.table;

import com.daltevex.data.column.ColumnModel;
import com.daltevex.data.column.MutableColumnModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nu.xom.Attribute;
import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Node;
import nu.xom.ParsingException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * A table model read from a TreeML document: one row per branch or leaf,
 * with a path column followed by the declared attribute columns.
 */
public class TreeMLTableModel extends AbstractTableModel {

    public interface Tokens {
        String TREE = "tree";
        String BRANCH = "branch";
        String LEAF = "leaf";
        String ATTR = "attribute";
        String NAME = "name";
        String VALUE = "value";
        String TYPE = "type";
        String DECLS = "declarations";
        String DECL = "attributeDecl";
        String INT = "Int";
        String INTEGER = "Integer";
        String LONG = "Long";
        String FLOAT = "Float";
        String REAL = "Real";
        String STRING = "String";
        String DATE = "Date";
        String CATEGORY = "Category";
        String BOOLEAN = "Boolean";
        String DOUBLE = "Double";

    }

    /**
     * Parallel to the rows: entry i holds the path of row i.
     */
    private final List<String[]> rowPaths;
    private final List<String> rowNames;
    private int rowCount = 0;
    private final List<ColumnModel> columns;
    /**
     * Finds the column an attribute element writes to, by its declared name.
     */
    private final Map<String, MutableColumnModel> columnsByName;
    /**
     * Names of the currently open branches, outermost first.
     */
    private final List<String> currentPath = new ArrayList<String>();


    /**
     * Only the first character is upper-cased and the rest lower-cased before matching, so
     * INTEGER, integer and int all give Integer, and real gives Double. An empty string makes
     * charAt throw, and an unknown name throws a RuntimeException.
     */
    Class parseDataType(String str) {
        str = Character.toUpperCase(str.charAt(0)) + str.substring(1).toLowerCase();
        if (str.equals(Tokens.INT) || str.equals(Tokens.INTEGER)) {
            return Integer.class;
        } else if (str.equals(Tokens.LONG)) {
            return Long.class;
        } else if (str.equals(Tokens.FLOAT)) {
            return Float.class;
        } else if (str.equals(Tokens.DOUBLE) || str.equals(Tokens.REAL)) {
            return Double.class;
        } else if (str.equals(Tokens.BOOLEAN)) {
            return Boolean.class;
        } else if (str.equals(Tokens.STRING) || str.equals(Tokens.CATEGORY)) {
            return String.class;
        } else if (str.equals(Tokens.DATE)) {
            return Date.class;
        } else {
            throw new RuntimeException("Unrecognized data type: " + str);
        }
    }

    /**
     * Only branches are popped because only branches are pushed in openElement; leaves never enter
     * currentPath.
     */
    void closeElement(String ns, String ln, String qn) {
        if (qn.equals(Tokens.BRANCH))
            currentPath.remove(currentPath.size() - 1);
    }

    void openElement(String ns, String ln, String qn, Element elt) {
        if (qn.equals(Tokens.DECL)) {
            String name = elt.getAttribute(Tokens.NAME).getValue();
            Class membership = parseDataType(elt.getAttribute(Tokens.TYPE).getValue());
            MutableColumnModel cm = new MutableColumnModel(membership, name);
            columns.add(cm);
            columnsByName.put(name, cm);
        } else if (qn.equals(Tokens.BRANCH) || qn.equals(Tokens.LEAF)) {

            // Every column grows by a null cell for the new row, keeping column lengths equal to
            // rowCount so applyAttribute can write at rowCount - 1.
            for (MutableColumnModel cm : columnsByName.values()) {
                cm.addObject(null);
            }

            String displayName = null;
            // The loop stops at the first assignment, so the display name is the value of the
            // first child attribute element that carries both a name and a value, whatever that
            // name is.
            for (int i = 0; i < elt.getChildCount(); i++) {
                Node child = elt.getChild(i);
                if (child instanceof Element) {
                    Element childElt = (Element) child;
                    if (childElt.getQualifiedName().equals(Tokens.ATTR)) {
                        String attrName = null;
                        String attrValue = null;

                        for (int j = 0; j < childElt.getAttributeCount(); j++) {
                            Attribute attribute = childElt.getAttribute(j);
                            String attrQn = attribute.getQualifiedName();
                            if (attrQn.equals(Tokens.NAME)) {
                                attrName = attribute.getValue();
                            } else if (attrQn.equals(Tokens.VALUE)) {
                                attrValue = attribute.getValue();
                            }
                        }

                        if (attrName != null && (attrName.equals(Tokens.NAME) || displayName == null)) {
                            if (attrValue != null) {
                                displayName = attrValue;
                                break;
                            }
                        }
                    }
                }
            }

            // rowCount still holds this row's index here, so an unnamed third row is named 2.
            final String rowName = displayName != null ? displayName : Integer.toString(rowCount);
            // A branch pushes its own name before the path is copied, so its path ends with
            // itself, while a leaf's path holds only its enclosing branches: branch A holding leaf
            // x gives both rows the path [A].
            if (!qn.equals(Tokens.LEAF)) {
                currentPath.add(rowName);
            }


            final String[] fullPath = new String[currentPath.size()];
            for (int i = 0; i < currentPath.size(); i++) {
                fullPath[i] = currentPath.get(i);
            }
            rowPaths.add(fullPath);
            rowNames.add(rowName);

            rowCount++;

        } else if (qn.equals(Tokens.ATTR)) {
            // Attribute children are visited after their branch or leaf has opened its row, so
            // they land on that row only if they come before any nested branch or leaf.
            applyAttribute(elt);
        }
    }

    void applyAttribute(Element elt) {
        String name = null;
        String value = null;

        for (int i = 0; i < elt.getAttributeCount(); i++) {
            Attribute attr = elt.getAttribute(i);
            String qn = attr.getQualifiedName();
            if (qn.equals(Tokens.NAME))
                name = attr.getValue();
            else if (qn.equals(Tokens.VALUE))
                value = attr.getValue();
        }

        // An attribute lacking a name or a value is reported on standard error and skipped.
        if (name == null || value == null) {
            System.err.println("Attribute under-specified");
            return;
        }

        // A name with no declared column leaves cm null; that failure and any conversion failure
        // are rethrown as a RuntimeException.
        try {
            final MutableColumnModel cm = columnsByName.get(name);

            cm.setObject(rowCount - 1, convertValue(value, cm.getMembership()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Converts the String into the specified type.
     *
     * @param value       the value to convert
     * @param targetClass the type of conversion
     * @return the converted value
     */
    private Object convertValue(String value, Class targetClass) {
        // String columns get the text itself, since String is assignable from String.
        if (targetClass.isAssignableFrom(value.getClass())) return value;

        if (targetClass == Integer.class) return Integer.parseInt(value);
        if (targetClass == Double.class) return Double.parseDouble(value);
        if (targetClass == Float.class) return Float.parseFloat(value);
        if (targetClass == Long.class) return Long.parseLong(value);
        if (targetClass == Boolean.class) return Boolean.parseBoolean(value);
        // Date text goes through Date.parse, which returns milliseconds for the Date constructor.
        if (targetClass == Date.class) return new Date(Date.parse(value));

        return null;
    }

    public TreeMLTableModel(InputStream inputStream) throws IOException {
        columns = new ArrayList<ColumnModel>();
        rowPaths = new ArrayList<String[]>();
        rowNames = new ArrayList<String>();
        columnsByName = new HashMap<String, MutableColumnModel>();

        try {
            // Failures to create the reader or to parse the document are rethrown as IOException.
            XMLReader r = XMLReaderFactory.createXMLReader();

            EntityResolver defaultResolver = r.getEntityResolver();
            EntityResolver dummyResolver = new EntityResolver() {

                public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
                    // external entities and the DTD are never fetched
                    return new InputSource(new StringReader(""));
                }
            };
            r.setEntityResolver(dummyResolver);
            Builder b = new Builder(r);
            Document doc = b.build(inputStream);
            // The whole document is built in memory before the walk creates any columns or rows.
            visitNode(doc.getRootElement(), 0);
        } catch (SAXException e) {
            throw new IOException(e);
        } catch (ParsingException e) {
            throw new IOException(e);
        }
    }

    /**
     * Recursion depth follows the element nesting depth of the document.
     */
    void visitNode(Node node, int level) {
        if (node instanceof Element) {
            Element elt = (Element) node;
            openElement(null, elt.getLocalName(), elt.getQualifiedName(), elt);
        }
        for (int i = 0; i < node.getChildCount(); i++)
            visitNode(node.getChild(i), level + 1);
        if (node instanceof Element) {
            Element elt = (Element) node;
            closeElement(null, elt.getLocalName(), elt.getQualifiedName());
        }
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        // Index 0 is the path, so declared columns are shifted down by one; getColumnName and
        // getValueAt apply the same shift.
        switch (columnIndex) {
            case 0:
                return String[].class;
            default:
                columnIndex--;
                return columns.get(columnIndex).getMembership();
        }
    }

    public int getColumnCount() {
        return columns.size() + 1;
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
            case 0:
                return "Path";
            default:
                columnIndex--;
                return columns.get(columnIndex).getName().toString();
        }
    }

    public int getRowCount() {
        return rowCount;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case 0:
                return rowPaths.get(rowIndex);
            default:
                columnIndex--;
                // Cells never set by an attribute hold the null added when their row was opened.
                return columns.get(columnIndex).getObject(rowIndex);
        }
    }
}
