/*
 * Exposes a directory as a table of its file-system structure. It is built from a File or from a
 * saved DataSource XML element with path and absolutePath attributes, and save writes such an
 * element back. load scans the directory, with a progress monitor when a display is available.
 * There is no XML document form.
 */
package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;
import com.daltevex.data.table.DirectoryStructureTableModel;
import com.daltevex.data.table.NIODirectoryStructureTableModel;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.ProgressMonitor;
import javax.swing.table.TableModel;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

/**
 * Represents a directory/folder.
 */
public class DirectoryDataSource extends AbstractDataSource {

    private final File directory;

    public DirectoryDataSource(final File directory) {
        this.directory = directory;
    }

    /**
     * Uses absolutePath when present and existing, otherwise path. For example, a moved project
     * whose stored absolute directory no longer exists reopens the relative path instead.
     */
    public DirectoryDataSource(final Element element) {
        final String path = element.getAttributeValue("path");
        final String absolutePath = element.getAttributeValue("absolutePath");

        final File absoluteFile = new File(absolutePath != null ? absolutePath : path);
        if (absoluteFile.exists()) {
            this.directory = absoluteFile;
        } else {
            this.directory = new File(path);
        }
    }

    /**
     * Writes both the relative and the absolute path so the element constructor can choose between
     * them later. The type value is the string DataSourceFactory maps back to this class.
     */
    public void save(final Element root) {
        final Element dataSourceElement = new Element("DataSource");
        dataSourceElement.addAttribute(new Attribute("type", getType()));
        dataSourceElement.addAttribute(new Attribute("path", directory.getPath()));
        dataSourceElement.addAttribute(new Attribute("absolutePath", directory.getAbsolutePath()));
        root.appendChild(dataSourceElement);
    }

    String getType() {
        return "Directory";
    }

    /**
     * A progress monitor is created only when the environment is not headless. HeadlessException
     * is still caught, and then the scan runs with a null monitor. The monitor range is fixed at 0
     * to Integer.MAX_VALUE.
     */
    public TableModel load(final Component parent) throws IOException, SQLException {
        ProgressMonitor progressMonitor = null;
        if (!GraphicsEnvironment.isHeadless()){
            try {
                progressMonitor = new ProgressMonitor(parent, "Scanning file system", "", 0, Integer.MAX_VALUE);
                progressMonitor.setMillisToDecideToPopup(50);
                progressMonitor.setMillisToPopup(50);
            } catch (HeadlessException e) {
                // continue without a progress monitor
            }
        }

        // If the NIO-based model's classes cannot be loaded, the resulting NoClassDefFoundError
        // switches to DirectoryStructureTableModel with the same directory and monitor.
        try {
            return new NIODirectoryStructureTableModel(directory, progressMonitor);
        } catch (NoClassDefFoundError e) {
            // fall back when java.nio.file is not available
            return new DirectoryStructureTableModel(directory, progressMonitor);
        }
    }

    /**
     * Always null: a directory source has no XML document form.
     */
    public Document getDocument(final ApplicationModel applicationModel) {
        return null;
    }

}
