/*
 * Registry of file formats. It keeps one shared FileURLDataFormat instance per format and an
 * ordered array, dataFormats, that every lookup scans with the first match winning, so array order
 * decides which format claims input several formats would accept. Sources are found by filter
 * acceptance of a File or URL, by equality with a given FileFilter, or by a type name. The
 * FileFilter and type-name lookups fall back to TabDelimitedDataSource when nothing matches.
 * getDataSource(Element) rebuilds a source from a saved TreeMap XML description: it builds
 * network, directory and spreadsheet types directly and sends all other file types back through
 * the type-name lookup. main is a command-line load and export round-trip check.
 */
package com.daltevex.data.source;

import com.daltevex.application.SimpleVersionModel;
import com.daltevex.data.format.CartoPlotDataFormat;
import com.daltevex.data.format.CommaDelimitedDataFormat;
import com.daltevex.data.format.ExcelDataFormat;
import com.daltevex.data.format.FileURLDataFormat;
import com.daltevex.data.format.HCILDataFormat;
import com.daltevex.data.format.HTMLTagCloudDataFormat;
import com.daltevex.data.format.InfoScopeDataFormat;
import com.daltevex.data.format.JarDataFormat;
import com.daltevex.data.format.LLCoordsDataFormat;
import com.daltevex.data.format.LipperDataFormat;
import com.daltevex.data.format.MicrosoftAccessDataFormat;
import com.daltevex.data.format.MicrosoftProjectDataFormat;
import com.daltevex.data.format.MicrosoftProjectDataInterchangeDataFormat;
import com.daltevex.data.format.MicrosoftProjectExchangeDataFormat;
import com.daltevex.data.format.ODFSpreadsheetDataFormat;
import com.daltevex.data.format.RTFTagCloudDataFormat;
import com.daltevex.data.format.ShapefileDataFormat;
import com.daltevex.data.format.TabDelimitedDataFormat;
import com.daltevex.data.format.TextTagCloudDataFormat;
import com.daltevex.data.format.TreeMLDataFormat;
import com.daltevex.data.format.TreeMapDataFormat;
import com.daltevex.data.format.ZipDataFormat;
import com.daltevex.data.table.TableHelper;
import com.daltevex.util.file.filter.AbstractFileFilter;
import com.daltevex.util.file.filter.ShapefileFileFilter;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

import nu.xom.Attribute;
import nu.xom.Element;
import nu.xom.Elements;

/**
 * Factory for the different data formats.
 * Contains a number of format converters, and detects the best match.
 */
public class DataSourceFactory {

    /**
     * Each format is created once and shared by the array, the getters and all lookups.
     */
    private static final FileURLDataFormat tabDelimitedFormat = new TabDelimitedDataFormat();
    private static final FileURLDataFormat commaDelimitedFormat = new CommaDelimitedDataFormat();
    private static final FileURLDataFormat excelFormat = new ExcelDataFormat();
    private static final FileURLDataFormat odfSpreadsheetFormat = new ODFSpreadsheetDataFormat();

    private static final FileURLDataFormat infoScopeFormat = new InfoScopeDataFormat();
    private static final FileURLDataFormat treeMapFormat = new TreeMapDataFormat();
    private static final FileURLDataFormat llCoordsFormat = new LLCoordsDataFormat();
    private static final FileURLDataFormat cartoPlotFormat = new CartoPlotDataFormat();
    private static final FileURLDataFormat hcilFormat = new HCILDataFormat();

    private static final FileURLDataFormat treeMlFormat = new TreeMLDataFormat();

    private static final FileURLDataFormat microsoftProjectExchangeFormat = new MicrosoftProjectExchangeDataFormat();
    private static final FileURLDataFormat microsoftProjectDataInterchangeFormat = new MicrosoftProjectDataInterchangeDataFormat();
    private static final FileURLDataFormat microsoftProjectFormat = new MicrosoftProjectDataFormat();

    private static final FileURLDataFormat zipFormat = new ZipDataFormat();
    private static final FileURLDataFormat jarFormat = new JarDataFormat();

    private static final FileURLDataFormat textTagCloudFormat = new TextTagCloudDataFormat();
    private static final FileURLDataFormat rtfTagCloudFormat = new RTFTagCloudDataFormat();
    private static final FileURLDataFormat htmlTagCloudFormat = new HTMLTagCloudDataFormat();

    private static final FileURLDataFormat shapefileFormat = new ShapefileDataFormat();
    private static final FileURLDataFormat microsoftAccessFormat = new MicrosoftAccessDataFormat();

    /**
     * Kept out of dataFormats. It is therefore missing from getTypes, getFileFilters and every
     * filter-based lookup, and only the two type-name lookups can return it.
     */
    private static final FileURLDataFormat lipperFormat = new LipperDataFormat();

    /**
     * Scan order for every lookup. For example, a file accepted by both infoScopeFormat and
     * tabDelimitedFormat goes to infoScopeFormat because it comes first.
     */
    private static final FileURLDataFormat[] dataFormats = {
            infoScopeFormat,
            treeMapFormat,
            llCoordsFormat,
            cartoPlotFormat,
            tabDelimitedFormat,
            commaDelimitedFormat,
            excelFormat,
            odfSpreadsheetFormat,
            hcilFormat,
            treeMlFormat,
            microsoftProjectDataInterchangeFormat,
            microsoftProjectExchangeFormat,
            microsoftProjectFormat,
            zipFormat,
            jarFormat,
            textTagCloudFormat,
            rtfTagCloudFormat,
            htmlTagCloudFormat,
            shapefileFormat,
            microsoftAccessFormat,
    };

    /**
     * Returns the internal array itself, not a copy, so writing into it changes the order every
     * lookup uses.
     */
    public static FileURLDataFormat[] getDataFormats() {
        return dataFormats;
    }

    public static FileURLDataFormat getTabDelimitedDataFormat() {
        return tabDelimitedFormat;
    }

    public static FileURLDataFormat getCommaDelimitedDataFormat() {
        return commaDelimitedFormat;
    }

    public static FileURLDataFormat getTreeMapDataFormat() {
        return treeMapFormat;
    }

    public static FileURLDataFormat getInfoScopeDataFormat() {
        return infoScopeFormat;
    }

    public static FileURLDataFormat getLLCoordsDataFormat() {
        return llCoordsFormat;
    }

    public static FileURLDataFormat getCartoPlotDataFormat() {
        return cartoPlotFormat;
    }
    
    /**
     * One type per entry of dataFormats, in array order, so lipperFormat's type is not included.
     */
    public static Iterable<String> getTypes() {
        final List<String> types = new ArrayList<String>();
        for (FileURLDataFormat format : dataFormats) {
            types.add(format.getType());
        }
        return types;
    }

    /**
     * A null or unknown type returns the TreeMap filter as the default rather than null.
     */
    public static AbstractFileFilter getFileFilter(final String type) {
        if (type != null) {
            for (FileURLDataFormat format : dataFormats) {
                if (format.getType().equals(type)) {
                    return format.getFileFilter();
                }
            }
        }
        return treeMapFormat.getFileFilter();
    }

    public static Iterable<AbstractFileFilter> getFileFilters() {
        final List<AbstractFileFilter> fileFilters = new ArrayList<AbstractFileFilter>();
        for (FileURLDataFormat format : dataFormats) {
            fileFilters.add(format.getFileFilter());
        }
        return fileFilters;
    }

    /**
     * Returns the first format whose filter accepts the URL, or null when the URL is null or no
     * filter accepts it.
     */
    public static DataSource getDataSource(final URL url) {
        if (url != null) {
            for (FileURLDataFormat format : dataFormats) {
                if (format.getFileFilter().accept(url)) {
                    return format.getDataSource(url);
                }
            }
        } else {
            return null;
        }

        return null;
    }

    /**
     * Matches by equals between the given filter and each format's filter rather than by content.
     * With no match the result is a TabDelimitedDataSource; with a null URL it is null.
     */
    public static DataSource getDataSource(final URL url, final FileFilter fileFilter) {
        if (url != null) {
            for (FileURLDataFormat format : dataFormats) {
                if (fileFilter.equals(format.getFileFilter())) {
                    return format.getDataSource(url);
                }
            }
            return new TabDelimitedDataSource(url);
        } else {
            return null;
        }
    }

    /**
     * Same first-match scan as the URL version. The result is null when no format's filter accepts
     * the file.
     */
    public static DataSource getDataSource(final File file) {
        for (FileURLDataFormat format : dataFormats) {
            if (format.getFileFilter().accept(file)) {
                return format.getDataSource(file);
            }
        }
        return null;
    }
    
    /**
     * A null file yields null. An unmatched filter falls back to tab-delimited, as in the URL
     * version.
     */
    public static DataSource getDataSource(final File file, final FileFilter fileFilter) {
        if (file != null) {
            for (FileURLDataFormat format : dataFormats) {
                if (fileFilter.equals(format.getFileFilter())) {
                    return format.getDataSource(file);
                }
            }
            return new TabDelimitedDataSource(file);
        } else {
            return null;
        }
    }

    /**
     * The type name must equal a format's getType exactly. dataFormats is checked first, then
     * lipperFormat. For example, an unrecognised name such as "foo" matches nothing and yields a
     * TabDelimitedDataSource for the file. A null name yields null.
     */
    public static DataSource getDataSource(final File file, final String dataFormat) {
        if (dataFormat != null) {
            for (FileURLDataFormat format : dataFormats) {
                if (dataFormat.equals(format.getType())) {
                    return format.getDataSource(file);
                }
            }
            if (dataFormat.equals(lipperFormat.getType())) {
                return lipperFormat.getDataSource(file);
            }
            return new TabDelimitedDataSource(file);
        } else {
            return null;
        }
    }

    /**
     * URL counterpart of the type-name lookup above, with the same order and the same
     * tab-delimited fallback.
     */
    public static DataSource getDataSource(final URL url, final String dataFormat) {
        if (dataFormat != null) {
            for (FileURLDataFormat format : dataFormats) {
                if (dataFormat.equals(format.getType())) {
                    return format.getDataSource(url);
                }
            }
            if (dataFormat.equals(lipperFormat.getType())) {
                return lipperFormat.getDataSource(url);
            }
            return new TabDelimitedDataSource(url);
        } else {
            return null;
        }
    }

    /**
     * Only a root whose local name is TreeMap is handled; any other root yields null. Children are
     * scanned in order, the first DataSource child decides the result, and null is returned when
     * there is none. The type attribute picks the source class.
     */
    public static DataSource getDataSource(final Element documentRoot) throws IOException {
        if (documentRoot.getLocalName().equals("TreeMap")) {
            final Attribute versionAttr = documentRoot.getAttribute("version");
            if (versionAttr != null) {
                new SimpleVersionModel(versionAttr.getValue());
            } else {
                new SimpleVersionModel(1, 0, 0, 0);
            }

            final Elements elements = documentRoot.getChildElements();
            for (int i = 0; i < elements.size(); i++) {
                final Element element = elements.get(i);

                if (element.getLocalName().equals("DataSource")) {
                    final String dataFormat = element.getAttributeValue("type");
                    // These types are rebuilt from the element's own attributes by their
                    // constructors.
                    if ("JDBC".equals(dataFormat)) {
                        return new JDBCDataSource(element);
                    } else if ("GoogleSpreadsheet".equals(dataFormat)) {
                        return new GoogleSpreadsheetDataSource(element);
                    } else if ("Directory".equals(dataFormat)) {
                        return new DirectoryDataSource(element);
                    } else if ("YahooFinance".equals(dataFormat)) {
                        return new YahooFinanceDataSource(element);
                    } else if ("YahooIndustryBrowser".equals(dataFormat)) {
                        return new YahooIndustryBrowserDataSource(element);
                    } else if ("Excel".equals(dataFormat)) {
                        // Excel must be special-cased because of the additional sheet name
                        final String url = element.getAttributeValue("url");
                        // absolutePath is preferred when present. If that file does not exist,
                        // path is used instead. For example, a missing absolutePath of /old/a.xls
                        // with path a.xls opens a.xls relative to the working directory.
                        final String path = element.getAttributeValue("path");
                        final String absolutePath = element.getAttributeValue("absolutePath");
                        final String sheet = element.getAttributeValue("sheet");

                        if (path != null || absolutePath != null) {
                            final File file = new File(absolutePath != null ? absolutePath : path);
                            if (file.exists()) {
                                return new ExcelDataSource(file, sheet);
                            } else {
                                return new ExcelDataSource(new File(path), sheet);
                            }
                        } else {
                            // Without either path attribute, the url attribute is parsed. A
                            // malformed value throws MalformedURLException, which is an
                            // IOException and propagates to the caller.
                            final URL urlObject = new URL(url);
                            return new ExcelDataSource(urlObject, sheet);
                        }
                    } else if ("ODFSpreadsheet".equals(dataFormat) && element.getAttribute("sheet") != null) {
                        // like Excel: the sheet that was chosen
                        final String path = element.getAttributeValue("path");
                        final String absolutePath = element.getAttributeValue("absolutePath");
                        final String sheet = element.getAttributeValue("sheet");
                        if (path != null || absolutePath != null) {
                            final File file = new File(absolutePath != null ? absolutePath : path);
                            return new ODFSpreadsheetDataSource(file.exists() ? file : new File(path), sheet);
                        }
                        return new ODFSpreadsheetDataSource(new URL(element.getAttributeValue("url")), sheet);
                    } else {
                        // Same path preference as the Excel branch, then delegation to the
                        // type-name lookups, which map the type to a registered format or fall
                        // back to tab-delimited.
                        final String url = element.getAttributeValue("url");
                        final String path = element.getAttributeValue("path");
                        final String absolutePath = element.getAttributeValue("absolutePath");

                        if (path != null || absolutePath != null) {
                            final File file = new File(absolutePath != null ? absolutePath : path);
                            if (file.exists()) {
                                return getDataSource(file, dataFormat);
                            } else {
                                return getDataSource(new File(path), dataFormat);
                            }
                        } else {
                            final URL urlObject = new URL(url);
                            return getDataSource(urlObject, dataFormat);
                        }
                    }
                }
            }
        } else {
            return null;
        }

        return null;
    }

    /**
     * Headless mode is set first so that loaders checking GraphicsEnvironment, such as the
     * directory source, skip dialogs. One argument prints usage. Two or more arguments load the
     * first by filter match, write the table to the second with TableHelper, read it back and
     * print both sizes. No arguments load every non-directory file in the working directory that
     * ShapefileFileFilter accepts.
     */
    public static void main(final String[] args) {
        // try loading a file
        System.setProperty("java.awt.headless", "true");

        if (args.length == 1) {
            System.err.println("Usage: DataSourceFactory IN OUT (no arguments: load the shapefiles of the working directory)");
        } else if (args.length > 0) {
            final String fileName = args[0];
            final String exportName = args[1];
            final DataSource dataSource = DataSourceFactory.getDataSource(new File(fileName));
            try {
                final TableModel tableModel = dataSource.load(null);
                System.err.println("Loaded " + tableModel.getRowCount() + " x " + tableModel.getColumnCount());

                final File exportFile = new File(exportName);
                TableHelper.write(tableModel, exportFile);
                final TableModel checkTableModel = TableHelper.read(exportFile);
                System.err.println("Checked " + checkTableModel.getRowCount() + " x " + checkTableModel.getColumnCount());

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            final long time = System.currentTimeMillis();

            // test the matching files in the current directory
            final File directory = new File(".");
            // listFiles applies the filter to the entries of the working directory.
            final File[] files = directory.listFiles(new ShapefileFileFilter(false));
            for (File file : files) {
                if (!file.isDirectory()) {
                    loadAndReport(file);
                }

            }
            System.err.println("Completed in " + (System.currentTimeMillis() - time) + " ms");
        }
    }

    /**
     * Times one file from lookup to finished load and prints rows x columns with the elapsed
     * milliseconds. A file no format accepts is skipped silently. Load errors are printed with the
     * file name, so the directory loop continues with the next file.
     */
    private static void loadAndReport(File file) {
        final long time = System.currentTimeMillis();
        final DataSource dataSource = DataSourceFactory.getDataSource(file);
        if (dataSource != null) {
            try {
                final TableModel tableModel = dataSource.load(null);
                System.err.println("Loaded " + file + ": "+tableModel.getRowCount() + " x " + tableModel.getColumnCount() + " in " + (System.currentTimeMillis()-time) + " ms");

            } catch (IOException e) {
                System.err.println("Error in "+file);
                e.printStackTrace();
            } catch (SQLException e) {
                System.err.println("Error in "+file);
                e.printStackTrace();
            }
        }
    }
}
