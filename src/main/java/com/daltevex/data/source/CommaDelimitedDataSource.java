/*
 * Loads a comma-delimited file or URL into a Swing TableModel. The inherited monitored stream is
 * read through CharsetToolkit with ISO-8859-1 passed as the charset, split by a comma tokenizer,
 * and built into a SimpleTableModel. That model is wrapped in a TreeMapTableModel only when the
 * caller allows it and a column is empty. The one-argument load assumes a header row and allows
 * wrapping.
 */
package com.daltevex.data.source;

import com.daltevex.data.reader.PerfectDataReader;
import com.daltevex.data.reader.TokenizerFactory;
import com.daltevex.data.table.SimpleTableModel;
import com.daltevex.data.table.TreeMapTableModel;
import com.daltevex.util.file.CharsetToolkit;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.SQLException;

import javax.swing.table.TableModel;

/**
 * CSV file (comma separated values).
 */
public class CommaDelimitedDataSource extends FileURLDataSource {

    public CommaDelimitedDataSource(final File file) {
        super(file);
    }
    
    public CommaDelimitedDataSource(final URL url) {
        super(url);
    }

    @Override
    public String getType() {
        return "CommaDelimited";
    }

    public TableModel load(final Component parent) throws IOException, SQLException {
        return load(parent, true, true);
    }

    public TableModel load(final Component parent, final boolean hasHeader, final boolean hasParent) throws IOException {
        final PerfectDataReader reader;
        final BufferedInputStream inputStream = openMonitoredStream(checkContentPane(parent));

        // Rows are split by the comma-delimited tokenizer from TokenizerFactory.
        reader = new PerfectDataReader(new CharsetToolkit(inputStream, Charset.forName("iso-8859-1")).getReader(), TokenizerFactory.getCommaDelimitedInstance(), true, false, "String");
        reader.setFileLoader(createLoader());
        SimpleTableModel model = new SimpleTableModel(reader, hasHeader);
        // The stream is closed only after the model has been built from the reader.
        inputStream.close();
        // Both conditions must hold to wrap the model; otherwise the plain SimpleTableModel is
        // returned unchanged.
        if (hasParent && TreeMapTableModel.containsEmptyColumn(model)) {
            return new TreeMapTableModel(model);
        }
        return model;
    }

}
