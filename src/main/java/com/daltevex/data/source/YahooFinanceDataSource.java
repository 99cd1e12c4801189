/*
 * Holds a list of stock symbols and turns it into a table. The XML constructor reads the symbols
 * from the child Symbol elements, and save writes them back as Symbol children of a new DataSource
 * element tagged with the type name, so reading that element back gives the same symbols in the
 * same order. load passes the symbols and an optional progress monitor to YahooFinanceTableModel.
 */
package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;
import com.daltevex.data.table.YahooFinanceTableModel;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ProgressMonitor;
import javax.swing.table.TableModel;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;

public class YahooFinanceDataSource extends AbstractDataSource {
    private final String[] symbols;

    public YahooFinanceDataSource(String[] symbols) {
        this.symbols = symbols;
    }

    public YahooFinanceDataSource(Element element) {
        List<String> symbolList = new ArrayList<String>();
        Elements elements = element.getChildElements();
        // Only children named Symbol count, and each adds its name attribute, so other child
        // elements are skipped.
        for (int i = 0; i < elements.size(); i++) {
            Element child = elements.get(i);
            if (child.getLocalName().equals("Symbol")) {
                symbolList.add(child.getAttributeValue("name"));
            }
        }

        // The list is copied into a fixed array in document order, so an element with no Symbol
        // children gives an empty array.
        symbols = new String[symbolList.size()];
        for (int i = 0; i < symbols.length; i++) {
            symbols[i] = symbolList.get(i);
        }
    }

    public void save(Element element) {
        Element datasourceElement = new Element("DataSource");
        datasourceElement.addAttribute(new Attribute("type", getTypeName()));

        for (String symbol : symbols) {
            Element symbolElement = new Element("Symbol");
            symbolElement.addAttribute(new Attribute("name", symbol));
            datasourceElement.appendChild(symbolElement);
        }

        element.appendChild(datasourceElement);
    }

    String getTypeName() {
        return "YahooFinance";
    }

    public TableModel load(Component parent) throws IOException, SQLException {
        ProgressMonitor monitor = null;
        // When headless, or when building the monitor throws HeadlessException, the monitor stays
        // null and the model is built with no progress dialog.
        if (!GraphicsEnvironment.isHeadless()) {
            try {
                monitor = new ProgressMonitor(parent, "Retrieving indicators", "", 0, Integer.MAX_VALUE);
                // Delays of 50 ms make the dialog appear almost at once instead of after Swing's
                // longer defaults.
                monitor.setMillisToDecideToPopup(50);
                monitor.setMillisToPopup(50);
            } catch (HeadlessException e) {
            }
        }

        return new YahooFinanceTableModel(symbols, monitor);
    }

    public Document getDocument(ApplicationModel model) {
        return null;
    }
}
