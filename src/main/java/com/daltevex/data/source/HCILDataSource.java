/*
 * Loads a table from a TM3 file or URL. load opens a stream on the inherited source, hands it to
 * Tm3TableModel to parse, and returns that model.
 */
package com.daltevex.data.source;

import com.daltevex.data.table.Tm3TableModel;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;

import javax.swing.table.TableModel;

/**
 * Reads a TM3 file of the HCIL Treemap.
 */
public class HCILDataSource extends FileURLDataSource {

    public HCILDataSource(final File file) {
        super(file);
    }

    public HCILDataSource(final URL url) {
        super(url);
    }

    public String getType() {
        return "HCIL";
    }

    public TableModel load(final Component contentPane) throws IOException, SQLException {
        final BufferedInputStream inputStream = openMonitoredStream(checkContentPane(contentPane));
        final Tm3TableModel tm3TableModel;
        // The finally block closes the stream whether parsing succeeds or throws, so a failed
        // parse still releases the file or connection.
        try {
            tm3TableModel = new Tm3TableModel(inputStream);
        } finally {
            inputStream.close();
        }
        return tm3TableModel;
    }
}
