/*
 * Runs GoogleSpreadsheetDataSource against a local GoogleStub that serves two CSV files as
 * spreadsheets titled Funds and Bonds. setUp starts it and points the JVM's HTTP and HTTPS proxy
 * settings and its trust store at it; tearDown stops it and restores every system property from
 * the copy taken when the test object was made.
 */
package com.daltevex.data.source;

import com.google.gdata.util.AuthenticationException;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.google.GoogleStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * Google Spreadsheets through the stand-in stubs.google.GoogleStub, reached as the HTTP and HTTPS proxy, its
 * certificate trusted through javax.net.ssl.trustStore (read once a JVM, at its first HTTPS connection).
 */
public class GoogleSpreadsheetDataSourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Cloned when the test object is made, before setUp changes anything, so tearDown can put the
     * JVM back.
     */
    private final Properties properties = (Properties) System.getProperties().clone();
    private GoogleStub stub;

    @Before
    public void setUp() throws Exception {
        final File funds = folder.newFile("Funds.csv");
        // Gamma leaves Assets empty and the country of Beta holds a quoted comma; the load test
        // checks both.
        Files.write(funds.toPath(), "Fund,Country,Assets\nAlpha Growth,US,1250.5\nBeta Income,\"Germany, Bavaria\",310\nGamma,FR,\n".getBytes("UTF-8"));
        final File bonds = folder.newFile("Bonds.csv");
        Files.write(bonds.toPath(), "Bond,Rate\nB1,3.5\n".getBytes("UTF-8"));
        // The account and password given here are the ones the tests sign in with; the port is
        // read back from getPort.
        stub = new GoogleStub(0, new File("stubs/google/google.jks"), "ann@mail.example", "secret", funds, bonds);
        for (String protocol : new String[]{"http", "https"}) {
            System.setProperty(protocol + ".proxyHost", "127.0.0.1");
            System.setProperty(protocol + ".proxyPort", String.valueOf(stub.getPort()));
        }
        System.setProperty("javax.net.ssl.trustStore", new File("stubs/google/google.jks").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
    }

    @After
    public void tearDown() throws Exception {
        stub.stop();
        System.setProperties(properties);
    }

    @Test
    public void loadsTheSpreadsheetOfTheTitleAndNullForAnUnknownTitle() throws Exception {
        final TableModel table = new GoogleSpreadsheetDataSource("ann@mail.example", "secret", "Funds").load(null);
        assertEquals(3, table.getRowCount());
        // Assets becomes Double from values such as 1250.5 and 310, while the text columns stay
        // String.
        assertArrayEquals(new Object[]{"Fund", "Country", "Assets", String.class, String.class, Double.class},
                new Object[]{table.getColumnName(0), table.getColumnName(1), table.getColumnName(2),
                        table.getColumnClass(0), table.getColumnClass(1), table.getColumnClass(2)});
        assertArrayEquals(new Object[]{"Beta Income", "Germany, Bavaria", 310.0}, new Object[]{table.getValueAt(1, 0), table.getValueAt(1, 1), table.getValueAt(1, 2)});
        // The empty Assets cell of Gamma reads as null.
        assertNull(table.getValueAt(2, 2));
        // An unknown title makes load return null rather than throw.
        assertNull(new GoogleSpreadsheetDataSource("ann@mail.example", "secret", "Shares").load(null));
    }

    @Test
    public void listsTheSpreadsheetsOfTheUserAndRefusesAWrongPassword() throws Exception {
        // The titles come back in the order the files were passed to GoogleStub.
        assertEquals(Arrays.asList("Funds", "Bonds"), GoogleSpreadsheetDataSource.listSpreadsheets("ann@mail.example", "secret"));
        try {
            // A wrong password must raise AuthenticationException; returning normally reaches
            // fail.
            GoogleSpreadsheetDataSource.listSpreadsheets("ann@mail.example", "wrong");
            fail();
        } catch (AuthenticationException expected) {
        }
    }
}
