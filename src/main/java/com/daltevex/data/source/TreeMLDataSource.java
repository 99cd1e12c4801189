/*
 * Loads a TreeML file or URL as a table. load opens a stream on the inherited source, builds a
 * TreeMLTableModel from it and returns that model.
 */
package com.daltevex.data.source;

import com.daltevex.data.table.TreeMLTableModel;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;

import javax.swing.table.TableModel;

/**
 * Reads a TreeML file (XML tree of branches and leaves with attributes).
 */
public class TreeMLDataSource extends FileURLDataSource {

    public TreeMLDataSource(final File file) {
        super(file);
    }

    public TreeMLDataSource(final URL url) {
        super(url);
    }

    public String getType() {
        return "TreeML";
    }

    public TableModel load(final Component contentPane) throws IOException, SQLException {
        final BufferedInputStream inputStream = openMonitoredStream(checkContentPane(contentPane));
        final TreeMLTableModel treeMLTableModel;
        // The stream is closed in finally, so it is released even when TreeMLTableModel throws.
        // The model is returned only after the stream is closed.
        try {
            treeMLTableModel = new TreeMLTableModel(inputStream);
        } finally {
            inputStream.close();
        }
        return treeMLTableModel;
    }
}
