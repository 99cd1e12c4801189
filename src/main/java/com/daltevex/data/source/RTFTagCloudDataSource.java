/*
 * Builds a tag cloud table from an RTF file or URL. load opens a stream on the inherited source
 * and passes it, with an RtfFileFilter, to the TagCloudTableModel it returns.
 */
package com.daltevex.data.source;

import com.daltevex.data.table.TagCloudTableModel;
import com.daltevex.util.file.filter.RtfFileFilter;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;

import javax.swing.table.TableModel;

/**
 * Data source building a tag cloud table from an RTF file.
 */
public class RTFTagCloudDataSource extends FileURLDataSource {

    public RTFTagCloudDataSource(final File file) {
        super(file);
    }

    public RTFTagCloudDataSource(final URL url) {
        super(url);
    }

    public String getType() {
        return "RTFTagCloud";
    }

    public TableModel load(final Component contentPane) throws IOException, SQLException {
        final BufferedInputStream bis = openMonitoredStream((checkContentPane(contentPane)));
        final TagCloudTableModel tagCloudTableModel;
        // Closing in finally releases the stream even when TagCloudTableModel throws.
        try {
            tagCloudTableModel = new TagCloudTableModel(bis, new RtfFileFilter());
        } finally {
            bis.close();
        }
        return tagCloudTableModel;
    }
}
