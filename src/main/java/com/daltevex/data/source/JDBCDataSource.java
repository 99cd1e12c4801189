/*
 * Exposes a JDBC query as a table data source. It holds a driver, a connection URL, credentials
 * and SQL text, either passed directly or read from the attributes of a DataSource XML element,
 * and save writes them back as such an element. load opens a connection through the driver, runs
 * the query and builds a table model from the result set, keeping the result-set metadata for
 * getMeta. getMeta returns null until a load has succeeded.
 */
package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;
import com.daltevex.data.db.DatabaseDriver;
import com.daltevex.data.db.DatabaseDriverFactory;
import com.daltevex.data.db.OracleDatabaseDriver;
import com.daltevex.data.table.SimpleTableModel;
import com.daltevex.util.logging.Logging;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import javax.swing.ProgressMonitor;
import javax.swing.table.TableModel;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;

public class JDBCDataSource extends AbstractDataSource {
    private final String url;
    private final String username;
    private final String password;
    private final String query;
    private final DatabaseDriver driver;
    /**
     * Set only by load after the table model is built, so it stays null before any load or when
     * the query fails.
     */
    private ResultSetMetaData meta;

    public JDBCDataSource(final DatabaseDriver driver, final String url, final String username, final String password, final String query) {
        this.driver = driver;
        this.url = url;
        this.username = username;
        this.password = password;
        this.query = query;
    }

    /**
     * A missing attribute leaves its field null. The driver is looked up by the text that save
     * writes from driver.toString(), so a saved element is restored only as far as the factory
     * resolves that text.
     */
    public JDBCDataSource(final Element dataSource) {
        url = dataSource.getAttributeValue("url");
        username = dataSource.getAttributeValue("username");
        password = dataSource.getAttributeValue("password");
        query = dataSource.getAttributeValue("query");
        driver = DatabaseDriverFactory.find(dataSource.getAttributeValue("driver"));
    }

    @Override
    public void save(final Element root) {
        final Element dataSource = new Element("DataSource");
        dataSource.addAttribute(new Attribute("type", getTypeName()));
        dataSource.addAttribute(new Attribute("url", url));
        dataSource.addAttribute(new Attribute("username", username));
        dataSource.addAttribute(new Attribute("password", password));
        dataSource.addAttribute(new Attribute("query", query));
        // The driver must be non-null here, or toString throws NullPointerException before the
        // element is appended to root.
        dataSource.addAttribute(new Attribute("driver", driver.toString()));

        root.appendChild(dataSource);
    }

    String getTypeName() {
        return "JDBC";
    }

    public TableModel load(final Component parent) throws IOException, SQLException {
        int i = 0;

        ProgressMonitor monitor = null;
        // In a headless environment no monitor is created and it stays null. The catch below
        // covers a HeadlessException that is raised anyway.
        if (!GraphicsEnvironment.isHeadless()) {
            try {
                monitor = new ProgressMonitor(parent, "Scanning file system", "", 0, Integer.MAX_VALUE);
                monitor.setMillisToDecideToPopup(50);
                monitor.setMillisToPopup(50);
                // A maximum of 1 lets the single setProgress(1) in the finally block reach the
                // maximum, which makes Swing close the monitor.
                monitor.setMaximum(1);
            } catch (HeadlessException e) {
                // ignore
            }
        }


        SimpleTableModel tableModel = null;
        try {
            final PreparedStatement statement = createPreparedStatement();
            final ResultSet resultSet = statement.executeQuery();
            tableModel = new SimpleTableModel(driver, resultSet);
            meta = resultSet.getMetaData();
            statement.close();
        } catch (Exception e) {
            Logging.getInstance().process(parent, e);
        } finally {
            // Runs after both success and failure, so the monitor is always driven to its maximum.
            i += 1;
            if (monitor != null) {
                monitor.setProgress(i);
            }
        }

        return tableModel;
    }

    /**
     * Opens a new connection through the driver on each call and only prepares the query; the
     * caller executes it.
     */
    public PreparedStatement createPreparedStatement() throws SQLException {
        final Connection connection = driver.getConnection(url, username, password);
        return connection.prepareStatement(query);
    }

    public Document getDocument(final ApplicationModel applicationModel) {
        return null;
    }

    public ResultSetMetaData getMeta() {
        return meta;
    }

    /**
     * Opens another new connection on each call, separate from any connection used by load.
     */
    public DatabaseMetaData getDatabaseMetaData() throws SQLException {
        final Connection connection = driver.getConnection(url, username, password);
        return connection.getMetaData();
    }

    /**
     * Runs the Oracle driver's database and table listing calls, then loads a sample query with no
     * parent component.
     */
    public static void main(final String[] args) {
        final OracleDatabaseDriver driver = new OracleDatabaseDriver();

        try {
            for (String database : driver.getDatabases("192.168.1.49", "HR", "hr")) {
                System.err.println(database);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            for (String table : driver.getTables(driver.getURL("192.168.1.49", "HR", "HR", "hr"), "HR", "HR", "hr")) {
                System.err.println(table);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        final JDBCDataSource jdbcDataSource = new JDBCDataSource(driver, "jdbc:oracle:thin:@192.168.1.49", "HR", "hr", "SELECT * FROM EPR");
        try {
            jdbcDataSource.load(null);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
