/*
 * Builds a tag-cloud table model from HTML read from a file or URL. load opens a monitored stream
 * and hands it, together with an HtmlFileFilter, to TagCloudTableModel.
 */
package com.daltevex.data.source;

import com.daltevex.data.table.TagCloudTableModel;
import com.daltevex.util.file.filter.HtmlFileFilter;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;

import javax.swing.table.TableModel;

/**
 * Reads an HTML file and generates a tag cloud.
 */
public class HTMLTagCloudDataSource extends FileURLDataSource {
  public HTMLTagCloudDataSource(File file) {
    super(file);
  }

  public HTMLTagCloudDataSource(URL url) {
    super(url);
  }

  @Override
  public String getType() {
    return "HTMLTagCloud";
  }

  public TableModel load(Component component) throws IOException, SQLException {
    final Component contentPane = checkContentPane(component);

    final BufferedInputStream bufferedInputStream = openMonitoredStream(contentPane);

    final TagCloudTableModel tagCloudTableModel;
    try {
      // The model must finish reading in its constructor, because the stream is closed right
      // after, whether construction succeeds or throws.
      tagCloudTableModel = new TagCloudTableModel(bufferedInputStream, new HtmlFileFilter());
    } finally {
      bufferedInputStream.close();
    }
    
    return tagCloudTableModel;
  }
}
