/*
 * Loads a tab-delimited file or URL as a table model, with the character set detected from the
 * stream, and switches to a TreeMapTableModel when the parsed table has an empty column.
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
import java.sql.SQLException;

import javax.swing.table.TableModel;

/**
 * Tab-delimited tables.
 * 
 */
public class TabDelimitedDataSource extends FileURLDataSource {
    /**
     * Type string returned by getType, readable by other classes without an instance.
     */
    public final static String type = "TabDelimited";

    public TabDelimitedDataSource(File file) {
        super(file);
    }

    public TabDelimitedDataSource(URL url) {
        super(url);
    }

    public String getType() {
        return type;
    }

    public TableModel load(Component contentPane) throws IOException, SQLException {
        BufferedInputStream bis = openMonitoredStream((checkContentPane(contentPane)));
        // CharsetToolkit chooses the text decoding from the stream's contents, and the loader from
        // the superclass is attached to the reader.
        final PerfectDataReader reader = new PerfectDataReader(new CharsetToolkit(bis).getReader(),
                TokenizerFactory.getTabDelimitedInstance(), true, false, "String");
        reader.setFileLoader(createLoader());
        final SimpleTableModel simpleTableModel = new SimpleTableModel(reader);
        bis.close();

        // Fix some files that are like a treemap.
        if (TreeMapTableModel.containsEmptyColumn(simpleTableModel)) {
            // A table with an empty column is rewrapped as a TreeMapTableModel built over the
            // model already read.
            return new TreeMapTableModel(simpleTableModel);
        }

        return simpleTableModel;
    }
}
