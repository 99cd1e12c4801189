package com.daltevex.data;

import com.daltevex.data.reader.BinaryDataReader;
import com.daltevex.data.reader.CsvDataReader;
import com.daltevex.data.reader.DataReader;
import com.daltevex.data.reader.PerfectDataReader;
import com.daltevex.data.reader.TabDataReader;
import com.daltevex.data.reader.TokenizerFactory;
import com.daltevex.data.writer.CsvDataWriter;
import com.daltevex.data.writer.GenericDataWriter;
import com.daltevex.data.writer.TabDataWriter;
import com.daltevex.util.file.CharsetToolkit;
import com.daltevex.util.file.filter.DaltevexCommaDelimitedFileFilter;
import com.daltevex.util.file.filter.DaltevexTabDelimitedFileFilter;
import com.daltevex.util.logging.Logging;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.zip.GZIPInputStream;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class DataHelper {

    /**
     * Saves the data to a file. Override this method to change the default file format.
     */
    public void save(DataModel dataModel, String file) {
        // Delegates to the static tab-delimited writer.
        saveTxt(dataModel, file);
    }

    /**
     * Loads tab-separated (means: each data field is separated by
     * a tab) data into data model.
     */
    public static DataModel loadTxt(String file) {
        // The string is treated as a file path, not a resource name.
        return loadTxt(new File(file));
    }

    /**
     * Loads data from input stream into data model.
     */
    public static DataModel loadTxt(InputStream inputStream) {
        try {
            BufferedInputStream is;

            // A stream that is already buffered is used as is rather than wrapped in a second
            // buffer.
            if (inputStream instanceof BufferedInputStream) {
                is = (BufferedInputStream)inputStream;
            } else {
                is = new BufferedInputStream(inputStream);
            }

            final PerfectDataReader dataReader = new PerfectDataReader(new CharsetToolkit(is).getReader(), TokenizerFactory.getTabDelimitedInstance(), true, false, "String");
            DataModel dataModel = load(dataReader);
            // Only when the reader reports no class header row is the model wrapped in
            // AutoTypeDataModel and copied into a new SimpleDataModel. With a class header the
            // loaded model is returned as is.
            if (!dataReader.isHasClassHeader()) {
                dataModel = new SimpleDataModel(new AutoTypeDataModel(dataModel));
            }
            return dataModel;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads tab-separated (means: each data field is separated by
     * a tab) data into data model.
     */
    public static DataModel loadTxt(File file) {
        try {
            final PerfectDataReader dataReader = new PerfectDataReader(new CharsetToolkit(file).getReader(), TokenizerFactory.getTabDelimitedInstance(), true, false, "String");
            DataModel dataModel = load(dataReader);
            // Same rule as the stream overload: the model is only wrapped when no class header row
            // was found.
            if (!dataReader.isHasClassHeader()) {
                dataModel = new SimpleDataModel(new AutoTypeDataModel(dataModel));
            }
            return dataModel;
        } catch (IOException e) {
            throw new RuntimeException("Cannot read file " + file);
        }
    }

    /**
     * Loads tab-separated (means: each data field is separated by
     * a tab) data into data model.
     */
    public static DataModel loadTxt(File file, Charset charset) {
        try {
            // The given charset is passed to CharsetToolkit together with the file.
            final PerfectDataReader dataReader = new PerfectDataReader(new CharsetToolkit(file, charset).getReader(), TokenizerFactory.getTabDelimitedInstance(), true, false, "String");
            DataModel dataModel = load(dataReader);
            if (!dataReader.isHasClassHeader()) {
                dataModel = new SimpleDataModel(new AutoTypeDataModel(dataModel));
            }
            return dataModel;
        } catch (IOException e) {
            throw new RuntimeException("Cannot read file " + file);
        }
    }

    /**
     * Loads tab-separated (means: each data field is separated by
     * a tab) data into data model.
     */
    public static DataModel loadTxt(URL url, String charsetName) {
        // The URL stream is closed here after loading as well as by the reader in load. An unknown
        // charset name fails as an IOException and is reported as "Cannot read URL".
        try (InputStream is = url.openStream()) {
            return loadTxt(new InputStreamReader(is, charsetName));
        } catch (IOException e) {
            throw new RuntimeException("Cannot read URL " + url);
        }
    }

    /**
     * Loads tab-separated (means: each data field is separated by
     * a tab) data into data model.
     */
    public static DataModel loadTxt(URL url) {
        // Without a charset the URL is read as Cp1252.
        return loadTxt(url, "Cp1252");
    }

    /**
     * Loads tab-separated (means: each data field is separated by a tab) data
     * from a class relative local resource into data model.
     *
     * @param resourceName the name of the resource
     * @return all data from resource as {@link com.daltevex.data.DataModel}
     */
    public static DataModel loadTxt(Class clazz, String resourceName) {
        try (InputStream is = clazz.getResourceAsStream(resourceName)) {
            // getResourceAsStream returns null when the resource is not found. Try-with-resources
            // allows a null resource, so this branch runs without a close error.
            if (is == null) {
                // fall back to reading the resource name as a file path
                return loadTxt(resourceName);
            }
            // Unlike the File overloads, the resource, URL and Reader paths go through
            // TabDataReader, so no class header check or wrapping happens here.
            return loadTxt(new InputStreamReader(is, "Cp1252"));
        } catch (IOException e) {
            throw new RuntimeException("Cannot read resource " + resourceName, e);
        }
    }

    /**
     * Loads tab-separated (means: each data field is separated by
     * a tab) data into data model.
     */
    public static DataModel loadTxt(Reader reader) {
        // Only a plain Reader is wrapped; an existing BufferedReader goes straight to the overload
        // below.
        return loadTxt(new BufferedReader(reader));
    }

    /**
     * Loads tab-separated (means: each data field is separated by
     * a tab) data into data model.
     */
    public static DataModel loadTxt(BufferedReader reader) {
        // This reader is closed by load, which also closes the Reader the caller passed in.
        return load(new TabDataReader(reader));
    }

    /**
     * Loads comma-separated (means: each data field is separated by
     * a comma) data into data model.
     */
    public static DataModel loadCsv(File file) {
        // FileReader uses the platform default charset. On any IOException, including a missing
        // file, the error is logged and null is returned instead of thrown.
        try {
            return loadCsv(new FileReader(file));
        } catch (IOException e) {
            Logging.getInstance().process(e);
        }
        return null;
    }

    /**
     * Loads comma-separated (means: each data field is separated by
     * a comma) data into data model.
     */
    public static DataModel loadCsv(Reader reader) {
        return loadCsv(new BufferedReader(reader));
    }

    /**
     * Loads comma-separated (means: each data field is separated by
     * a comma) data into data model.
     */
    public static DataModel loadCsv(BufferedReader reader) {
        return load(new CsvDataReader(reader));
    }

    /**
     * Loads compressed binary data into data model.
     */
    public static DataModel loadCompressedBinary(String file) {
        // GZIPInputStream reads the gzip header in its constructor, so a file that is not gzip
        // data fails here. The error is logged and null is returned.
        try {
            return loadBinary(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))));
        } catch (IOException e) {
            Logging.getInstance().process(e);
        }
        return null;
    }

    /**
     * Loads compressed binary data into data model.
     */
    public static DataModel loadCompressedBinary(File file) {
        try {
            return loadBinary(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))));
        } catch (IOException e) {
            Logging.getInstance().process(e);
        }
        return null;
    }

    /**
     * Loads binary data into data model.
     */
    public static DataModel loadBinary(String file) {
        return loadBinary(new File(file));
    }

    /**
     * Loads binary data into data model.
     */
    public static DataModel loadBinary(File file) {
        // Returns null after logging if the file cannot be opened or read.
        try {
            return loadBinary(new BufferedInputStream(new FileInputStream(file)));
        } catch (IOException e) {
            Logging.getInstance().process(e);
        }
        return null;
    }

    /**
     * Loads binary data into data model.
     */
    public static DataModel loadBinary(InputStream inputStream) {
        return loadBinary(new DataInputStream(inputStream));
    }

    /**
     * Loads binary data into data model.
     */
    public static DataModel loadBinary(DataInputStream dataInputStream) {
        // The DataInputStream is closed by load after the model is built.
        return load(new BinaryDataReader(dataInputStream));
    }

    /**
     * Every loader hands ownership of its stream or reader to this method, which closes the reader
     * even when building the model throws. Callers must not expect a passed stream to stay open
     * after loading.
     */
    public static DataModel load(DataReader reader) {
        try {
            return new SimpleDataModel(reader);
        } finally {
            reader.close();
        }
    }

    public static void saveTxt(DataModel dataModel, String file) {
        saveTxt(dataModel, new File(file));
    }

    public static void saveTxt(DataModel dataModel, File file) {
        // The FileWriter uses the platform default charset and is closed by this block. The
        // BufferedWriter wrapping it is never closed itself.
        try (FileWriter fileWriter = new FileWriter(file)) {
            saveTxt(dataModel, fileWriter);
        } catch (IOException e) {
            throw new RuntimeException("Cannot write file " + file, e);
        }
    }

    public static void saveTxt(DataModel dataModel, Writer writer) {
        saveTxt(dataModel, new BufferedWriter(writer));
    }

    public static void saveTxt(DataModel dataModel, BufferedWriter bufferedWriter) {
        final TabDataWriter tabDataWriter = new TabDataWriter(bufferedWriter);
        tabDataWriter.write(dataModel);
        try {
            // This flush is what moves the buffered text into the underlying writer. Without it,
            // closing only the FileWriter would drop whatever the BufferedWriter still holds.
            bufferedWriter.flush();
        } catch (IOException e) {
            // UncheckedIOException is not an IOException, so the file overload's catch does not
            // rewrap it; it reaches the caller unchanged.
            throw new UncheckedIOException(e);
        }
    }

    public static void saveCsv(DataModel dataModel, String file) {
        saveCsv(dataModel, new File(file));
    }

    public static void saveCsv(DataModel dataModel, File file) {
        try (FileWriter fileWriter = new FileWriter(file)) {
            saveCsv(dataModel, fileWriter);
        } catch (IOException e) {
            throw new RuntimeException("Cannot write file " + file, e);
        }
    }

    public static void saveCsv(DataModel dataModel, Writer writer) {
        saveCsv(dataModel, new BufferedWriter(writer));
    }

    public static void saveCsv(DataModel dataModel, BufferedWriter bufferedWriter) {
        final CsvDataWriter csvDataWriter = new CsvDataWriter(bufferedWriter);
        csvDataWriter.write(dataModel);
        try {
            // Same flush requirement as saveTxt: the BufferedWriter is not closed by the file
            // overload.
            bufferedWriter.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Save data model as delimited text file.
     * @param dataModel data model to save
     * @param file to save
     * @param delimiter char that separates columns, e.g. comma 
     * @param writeHeader true to write a header row
     * @param writeClassHeader true to write class name header row
     * @param notAvailableValue value to be used for missing data
     */
    public static void saveCustom(DataModel dataModel, String file, String delimiter, boolean writeHeader, boolean writeClassHeader,
                                  String notAvailableValue) {        
        saveCustom(dataModel, new File(file), delimiter, writeHeader, writeClassHeader, notAvailableValue);
    }

    /**
     * Save data model as delimited text file.
     * @param dataModel data model to save
     * @param file to save
     * @param delimiter char that separates columns, e.g. comma 
     * @param writeHeader true to write a header row
     * @param writeClassHeader true to write class name header row
     * @param notAvailableValue value to be used for missing data
     */
    public static void saveCustom(DataModel dataModel, File file, String delimiter, boolean writeHeader, boolean writeClassHeader,
                                  String notAvailableValue) {
        try (FileWriter fileWriter = new FileWriter(file)) {
            saveCustom(dataModel, fileWriter, delimiter, writeHeader, writeClassHeader, notAvailableValue);
        } catch (IOException e) {
            throw new RuntimeException("Cannot write file " + file, e);
        }
    }

    /**
     * Save data model as delimited text file.
     * @param dataModel data model to save
     * @param writer writer to write data to
     * @param delimiter char that separates columns, e.g. comma 
     * @param writeHeader true to write a header row
     * @param writeClassHeader true to write class name header row
     * @param notAvailableValue value to be used for missing data
     */
    public static void saveCustom(DataModel dataModel, Writer writer, String delimiter, boolean writeHeader, boolean writeClassHeader,
                                  String notAvailableValue) {
        saveCustom(dataModel, new BufferedWriter(writer), delimiter, writeHeader, writeClassHeader, notAvailableValue);
    }

    /**
     * Save data model as delimited text file.
     * @param dataModel data model to save
     * @param bufferedWriter writer to write data to
     * @param delimiter char that separates columns, e.g. comma 
     * @param writeHeader true to write a header row
     * @param writeClassHeader true to write class name header row
     * @param notAvailableValue value to be used for missing data
     */
    public static void saveCustom(DataModel dataModel, BufferedWriter bufferedWriter, String delimiter, boolean writeHeader, boolean writeClassHeader,
                                  String notAvailableValue) {
        final GenericDataWriter genericDataWriter = new GenericDataWriter(bufferedWriter, delimiter, writeHeader, writeClassHeader, notAvailableValue);
        genericDataWriter.write(dataModel);
        try {
            // Same flush requirement as saveTxt: the BufferedWriter is not closed by the file
            // overload.
            bufferedWriter.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void saveCustomToClipboard(DataModel dataModel, String delimiter, boolean writeHeader,
                                              boolean writeClassHeader, String notAvailableValue) {
        // The whole table is built in memory before it reaches the clipboard.
        StringBuffer b = new StringBuffer();

        if (writeHeader) {
            for (int i = 0; i < dataModel.getColumnCount(); i++) {
                b.append(dataModel.getColumnName(i));
                // The delimiter goes only between columns, never after the last one. Every row
                // ends with "\n" whatever the platform.
                if (i < dataModel.getColumnCount() - 1) {
                    b.append(delimiter);
                }
            }
            b.append("\n");
        }

        if (writeClassHeader) {
            for (int i = 0; i < dataModel.getColumnCount(); i++) {
                String cname = dataModel.getColumnClass(i).getName();
                // Class names are shortened only for java.lang and java.net.URL. For example,
                // java.lang.Double becomes "Double" and java.net.URL becomes "URL"; any other
                // class keeps its full name.
                if (cname.startsWith("java.lang.")) {
                    cname = cname.substring("java.lang.".length());
                } else if(cname.equals("java.net.URL")) {
                    cname = "URL";
                }
                b.append(cname);
                if (i < dataModel.getColumnCount() - 1) {
                    b.append(delimiter);
                }
            }
            b.append("\n");
        }

        for (int i = 0; i < dataModel.getRowCount(); i++) {
            for (int j = 0; j < dataModel.getColumnCount(); j++) {
                // Cells that are not available get notAvailableValue. Available values are
                // appended through their string form, so a null value appears as "null".
                if (dataModel.isAvailable(i, j)) {
                    b.append(dataModel.getValueAt(i, j));
                } else {
                    b.append(notAvailableValue);
                }
                if (j < dataModel.getColumnCount() - 1) {
                    b.append(delimiter);
                }
            }
            b.append("\n");
        }

        StringSelection contents = new StringSelection(b.toString());
        // StringSelection also implements ClipboardOwner, so it is passed as its own owner. In a
        // headless environment getSystemClipboard throws HeadlessException.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, contents);
    }

    public static void saveTxtToClipboard(DataModel dataModel) {
        // Tab-delimited, with both header rows, and an empty string for missing values.
        saveCustomToClipboard(dataModel, "\t", true, true, "");
    }

    /**
     * Saves the data to a file.
     */
    public static void save(Component parent, DataModel dataModel, File file) {
        final JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setFileFilter(new DaltevexCommaDelimitedFileFilter());
        // The later setFileFilter call wins, so the tab-delimited filter is the one selected when
        // the dialog opens.
        fileChooser.setFileFilter(new DaltevexTabDelimitedFileFilter());
        fileChooser.setSelectedFile(file);

        // On cancel or error nothing is written and the caller gets no signal.
        int ret = fileChooser.showSaveDialog(parent);
        if (ret == JFileChooser.APPROVE_OPTION) {
            // The chosen file is used exactly as selected; no extension is added to match the
            // filter.
            file = fileChooser.getSelectedFile();
            final FileFilter fileFilter = fileChooser.getFileFilter();
            if (fileFilter instanceof DaltevexTabDelimitedFileFilter) {
                saveTxt(dataModel, file);
            } else if (fileFilter instanceof DaltevexCommaDelimitedFileFilter) {
                saveCsv(dataModel, file);
            } else {
                // the all-files filter: the default format
                saveTxt(dataModel, file);
            }
        }
    }

}
