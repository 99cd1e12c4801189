/*
 * Base for a data source read from either a local file or a URL: each constructor sets one of the
 * two and leaves the other null, and the methods branch on whether the file is null. save writes a
 * DataSource XML element holding the subclass type and the location. openStream and
 * openMonitoredStream return buffered byte streams, the latter showing a Swing progress dialog
 * when a display is available. createLoader returns a loader for companion resources next to the
 * source.
 */
package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;
import com.daltevex.data.reader.FileLoader;
import com.daltevex.data.reader.FileResourceLoader;
import com.daltevex.data.reader.URLResourceLoader;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.ProgressMonitorInputStream;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

/**
 * Reads a table from a file or URL.
 */
public abstract class FileURLDataSource extends AbstractDataSource {
  protected final File file;
  protected final URL url;

  FileURLDataSource(File file) {
    this.file = file;
    this.url = null;
  }

  FileURLDataSource(URL url) {
    this.file = null;
    this.url = url;
  }

  public void save(Element parent) {
    Element element = new Element("DataSource");
    element.addAttribute(new Attribute("type", getType()));
    if (file != null) {
      element.addAttribute(new Attribute("path", file.getPath()));
      // Both the path as given and its absolute form are stored.
      element.addAttribute(new Attribute("absolutePath", file.getAbsolutePath()));
    } else {
      // A URL source is recorded only by its external form.
      element.addAttribute(new Attribute("url", url.toExternalForm()));
    }
    parent.appendChild(element);
  }
  
  protected abstract String getType();

  /**
   * The buffered input stream of this file or URL.
   */
  BufferedInputStream openStream() throws IOException {
    InputStream stream;
    if (file != null) {
      stream = new FileInputStream(file);
    } else {
      stream = url.openStream();
    }
    return new BufferedInputStream(stream);
  }

  BufferedInputStream openMonitoredStream(Component component) throws IOException {
    final BufferedInputStream inputStream = openStream();

    // Without a display no progress dialog can be shown, so the plain stream is re-buffered.
    if (GraphicsEnvironment.isHeadless()) {
      return new BufferedInputStream(inputStream);
    }

    try {
      final ProgressMonitorInputStream progressMonitorInputStream = new ProgressMonitorInputStream(component,
              "Reading " + getSourceName(), inputStream);
      // The dialog decides after 50 ms and appears if the read is predicted to take longer than 50
      // ms.
      progressMonitorInputStream.getProgressMonitor().setMillisToDecideToPopup(50);
      progressMonitorInputStream.getProgressMonitor().setMillisToPopup(50);
      return new BufferedInputStream(progressMonitorInputStream);
    } catch (HeadlessException e) {
      return new BufferedInputStream(inputStream);
    }
  }

  /**
   * Returns the file name or file name part of a URL.
   */
  String getSourceName() {
    if (file != null) {
      return file.getName();
    } else {
      return url.getFile();
    }
  }

  FileLoader createLoader() {
    if (file != null) {
      // Companion files resolve against the data file's directory.
      return new FileResourceLoader(file.getParentFile());
    } else {
      return new URLResourceLoader(url);
    }
  }

  public Document getDocument(ApplicationModel applicationModel) {
    return null;
  }

}
