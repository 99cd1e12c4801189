/*
 * A data source with no settings of its own. The XML constructor ignores its element, and save
 * writes only a DataSource element that carries the type name. load builds a
 * YahooIndustryBrowserTableModel with an optional progress monitor.
 */
package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;
import com.daltevex.data.table.YahooIndustryBrowserTableModel;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.ProgressMonitor;
import javax.swing.table.TableModel;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;

public class YahooIndustryBrowserDataSource extends AbstractDataSource {
    public YahooIndustryBrowserDataSource() {
    }

    public YahooIndustryBrowserDataSource(Element element) {
    }

    public void save(Element element) {
        Element datasourceElement = new Element("DataSource");
        datasourceElement.addAttribute(new Attribute("type", getTypeName()));
        element.appendChild(datasourceElement);
    }

    String getTypeName() {
        return "YahooIndustryBrowser";
    }

    public TableModel load(Component parent) throws IOException, SQLException {
        ProgressMonitor monitor = null;
        // The headless check is the only guard here, so when headless a null monitor is passed and
        // the model runs with no progress dialog.
        if (!GraphicsEnvironment.isHeadless()) {
            monitor = new ProgressMonitor(parent, "Retrieving indicators", "", 0, Integer.MAX_VALUE);
            monitor.setMillisToDecideToPopup(50);
            monitor.setMillisToPopup(50);
        }

        try {
            return new YahooIndustryBrowserTableModel(monitor);
        } catch (ParsingException e) {
            throw new IOException(e);
        }
    }

    public Document getDocument(ApplicationModel model) {
        return null;
    }
}
