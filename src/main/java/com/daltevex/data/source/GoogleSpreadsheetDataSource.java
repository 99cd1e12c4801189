/*
 * Loads a spreadsheet from the Google Spreadsheets feed by its title and exposes its default
 * worksheet as a table model. Account name, password and title are the source's persistent
 * settings: the element constructor reads back the same three attributes that save writes. load
 * and listSpreadsheets both sign in and fetch the private spreadsheet feed. load returns a model
 * over the first entry whose plain-text title matches, while listSpreadsheets returns every title.
 */
package com.daltevex.data.source;

import com.google.gdata.client.spreadsheet.SpreadsheetService;
import com.google.gdata.data.spreadsheet.SpreadsheetEntry;
import com.google.gdata.data.spreadsheet.SpreadsheetFeed;
import com.google.gdata.util.AuthenticationException;
import com.google.gdata.util.ServiceException;
import com.daltevex.application.ApplicationModel;
import com.daltevex.data.table.SpreadsheetServiceTableModel;
import com.daltevex.util.logging.Logging;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

public class GoogleSpreadsheetDataSource extends AbstractDataSource {
    private final String username;
    private final String password;
    /**
     * Compared exactly, case included, with each feed entry's plain-text title in load.
     */
    private final String spreadsheet;

    public GoogleSpreadsheetDataSource(String username, String password, String spreadsheet) {
        this.username = username;
        this.password = password;
        this.spreadsheet = spreadsheet;
    }

    public String getType() {
        return "GoogleSpreadsheet";
    }

    /**
     * An absent attribute leaves its field null, since XOM returns null for a missing attribute.
     */
    public GoogleSpreadsheetDataSource(Element element) {
        username = element.getAttributeValue("username");
        password = element.getAttributeValue("password");
        spreadsheet = element.getAttributeValue("spreadsheet");
    }

    /**
     * Attribute names match those read by the element constructor, so a saved element rebuilds a
     * source with the same settings.
     */
    public void save(Element parent) {
        Element element = new Element("DataSource");
        element.addAttribute(new Attribute("type", getType()));
        element.addAttribute(new Attribute("username", username));
        element.addAttribute(new Attribute("password", password));
        element.addAttribute(new Attribute("spreadsheet", spreadsheet));
        parent.appendChild(element);
    }

    /**
     * Returns null when sign-in or the feed request fails, after reporting the error through
     * Logging with the given component. It also returns null when no title matches. IOExceptions
     * from the network propagate to the caller.
     */
    public TableModel load(Component component) throws IOException, SQLException {
        SpreadsheetService spreadsheetService = new SpreadsheetService("APP_NAME");

        try {
            spreadsheetService.setUserCredentials(username, password);

            URL feedUrl = new URL("https://spreadsheets.google.com/feeds/spreadsheets/private/full");
            SpreadsheetFeed feed = spreadsheetService.getFeed(feedUrl, SpreadsheetFeed.class);
            List spreadsheets = feed.getEntries();

            // Entries are scanned in feed order and the first exact title match wins, so with
            // duplicate titles the earlier entry is used.
            for (int i = 0; i < spreadsheets.size(); i++) {
                SpreadsheetEntry entry  = (SpreadsheetEntry) spreadsheets.get(i);
                if (entry.getTitle().getPlainText().equals(spreadsheet)) {
                    // Only the default worksheet is read; its cell feed URL is handed to the table
                    // model together with the signed-in service.
                    URL workspaceUrl = entry.getDefaultWorksheet().getCellFeedUrl();
                    return new SpreadsheetServiceTableModel(spreadsheetService, workspaceUrl);
                }
            }
        } catch (AuthenticationException e) {
            Logging.getInstance().process(component, e);
        } catch (ServiceException e) {
            Logging.getInstance().process(component, e);
        }

        return null;
    }

    /**
     * Unlike load, this lets authentication, service and I/O errors propagate instead of logging
     * them. Titles come back in feed order, and an account with no spreadsheets gives an empty
     * list.
     */
    public static List<String> listSpreadsheets(String user, String password) throws AuthenticationException, ServiceException, IOException {
        List<String> spreadsheetNames = new ArrayList<String>();
        SpreadsheetService spreadsheetService = new SpreadsheetService("APP_NAME");
        spreadsheetService.setUserCredentials(user, password);

        URL feedUrl = new URL("https://spreadsheets.google.com/feeds/spreadsheets/private/full");
        SpreadsheetFeed feed = spreadsheetService.getFeed(feedUrl, SpreadsheetFeed.class);
        List spreadsheets = feed.getEntries();
        for (int i = 0; i < spreadsheets.size(); i++) {
            final SpreadsheetEntry spreadsheetEntry = (SpreadsheetEntry) spreadsheets.get(i);
            spreadsheetNames.add(spreadsheetEntry.getTitle().getPlainText());
        }
        return spreadsheetNames;
    }

    /**
     * Demo entry point: loads the spreadsheet titled "docking" with a null component, prints the
     * model, then shows it in a JTable inside a window that exits the program when closed.
     */
    public static void main(String [] args) {
        try {
                TableModel tableModel = new GoogleSpreadsheetDataSource("user@mail.example", "PASSWORD", "docking").load(null);
                System.err.println(tableModel);

            JFrame frame = new JFrame("Quotes");
            frame.setSize(800, 600);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            final JTable table = new JTable(tableModel);
            // Auto-resize is off, so columns keep their own widths and the scroll pane scrolls
            // horizontally.
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            panel.add(new JScrollPane(table), BorderLayout.CENTER);
            frame.getContentPane().setLayout(new BorderLayout());
            frame.getContentPane().add(panel, BorderLayout.CENTER);
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
            frame.toFront();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public Document getDocument(ApplicationModel applicationModel) {
        return null;
    }
}
