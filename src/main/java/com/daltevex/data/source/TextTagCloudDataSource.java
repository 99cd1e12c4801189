/*
 * Loads a text file or URL into a tag cloud table. load opens a monitored stream on the source
 * given to the constructor and passes it, with a text file filter, to TagCloudTableModel. The
 * stream is closed after the model is built.
 */
package com.daltevex.data.source;

import com.daltevex.data.table.TagCloudTableModel;
import com.daltevex.util.file.filter.TextFileFilter;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;

import javax.swing.table.TableModel;

/**
 * Data source building a tag cloud table from a text file.
 * 
 */
public class TextTagCloudDataSource extends FileURLDataSource {

    public TextTagCloudDataSource(File file) {
        super(file);
    }

    public TextTagCloudDataSource(URL url) {
        super(url);
    }

    public String getType() {
        return "TextTagCloud";
    }

    public TableModel load(Component contentPane) throws IOException, SQLException {
        // The table is built while the stream is open, and close runs only after the
        // TagCloudTableModel constructor returns.
        BufferedInputStream bis = openMonitoredStream((checkContentPane(contentPane)));
        final TagCloudTableModel tagCloudTableModel = new TagCloudTableModel(bis, new TextFileFilter());
        bis.close();
        return tagCloudTableModel;
    }
}
