/*
 * Loads a table from a zip archive by looking only at its first entry. An entry named Asset.txt
 * goes to a dedicated table loader and sets a flag, so that getDocument later builds its document
 * through the same helper class. Any other first entry, or none at all, becomes a ZipTableModel
 * over the open zip stream.
 */
package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;
import com.daltevex.data.table.ZipTableModel;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.table.TableModel;

import nu.xom.Document;

public class ZipDataSource extends FileURLDataSource {
    /**
     * Set by load when the first entry is Asset.txt; while false, getDocument defers to the
     * superclass.
     */
    private boolean isLipperAsset = false;

    public ZipDataSource(File file) {
        super(file);
    }

    public ZipDataSource(URL url) {
        super(url);
    }

    public String getType() {
        return "Zip";
    }

    public TableModel load(Component c) throws IOException, SQLException {
        BufferedInputStream stream = openMonitoredStream(checkContentPane(c));

        ZipInputStream zis = new ZipInputStream(stream);
        final TableModel model;
        try {
            // ze is null for an archive with no entries; the null check keeps that case on the
            // createTableModel path.
            ZipEntry ze = zis.getNextEntry();

            if (ze != null && ze.getName().equals("Asset.txt")) {
                model = LipperDataSource.loadTables(zis, ze);
                isLipperAsset = true;
            } else {
                model = createTableModel(zis, ze);
            }
        } finally {
            zis.close();
        }

        return model;
    }

    public Document getDocument(ApplicationModel model) {
        if (isLipperAsset) {
            return LipperDataSource.createDocument(model);
        }
        return super.getDocument(model);
    }

    /**
     * Called by load with ze possibly null; load closes zis as soon as this returns.
     */
    static ZipTableModel createTableModel(ZipInputStream zis, ZipEntry ze) {
        return new ZipTableModel(zis, ze);
    }
}
