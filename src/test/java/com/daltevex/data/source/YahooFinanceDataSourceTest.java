/*
 * Writes sectors, industries and company quotes to a data file served by YahooStub, and points the
 * JVM's HTTP proxy at the stub. It checks that YahooFinanceDataSource returns one row per
 * requested symbol, in request order, with figures parsed into numbers. tearDown stops the stub
 * and restores the system properties, so the proxy settings do not outlast each test.
 */
package com.daltevex.data.source;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.yahoo.YahooStub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * Yahoo Finance quotes through the stand-in stubs.yahoo.YahooStub, reached as the HTTP proxy.
 */
public class YahooFinanceDataSourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The copy is taken when the test instance is made, before setUp changes the proxy properties,
     * and tearDown restores it.
     */
    private final Properties properties = (Properties) System.getProperties().clone();
    private YahooStub stub;

    @Before
    public void setUp() throws Exception {
        final File data = folder.newFile("quotes.txt");
        // Each company line holds a symbol, a name and keyed quote fields; IBM has no p2 field and
        // INTC has no r field.
        Files.write(data.toPath(), ("sector\tTechnology\nindustry\t810\tSemiconductors\n"
                + "company\tINTC\tIntel Corporation\tx=NasdaqNM\tj1=120.5B\tp2=+1.25%\n"
                + "company\tIBM\tInternational Business Machines\tx0=NYSE\tj1=200B\tr=12.5\n").getBytes("UTF-8"));
        stub = new YahooStub(0, data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy port is the one the stub reports, not a fixed number.
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
    }

    @After
    public void tearDown() {
        stub.stop();
        System.setProperties(properties);
    }

    @Test
    public void loadsTheQuotesOfTheSymbolsInTheirOrderAndNotApplicableForAnUnknownSymbol() throws Exception {
        final TableModel table = new YahooFinanceDataSource(new String[]{"IBM", "XYZ", "INTC"}).load(null);
        assertEquals(3, table.getRowCount());
        assertEquals("Market Capitalization", table.getColumnName(3));
        // 200B becomes 2.0e11. IBM gives no p2 field, so the last value is null.
        assertArrayEquals(new Object[]{"IBM", "NYSE", "International Business Machines", 2.0e11, null}, row(table, 0));
        // XYZ is not in the data, so its text columns read N/A and its number columns null, yet it
        // keeps its place in the order.
        assertArrayEquals(new Object[]{"XYZ", "N/A", "N/A", null, null}, row(table, 1));
        // 120.5B becomes 1.205e11, and +1.25% becomes 1.25.
        assertArrayEquals(new Object[]{"INTC", "NasdaqNM", "Intel Corporation", 1.205e11, 1.25}, row(table, 2));
        // IBM's r value 12.5 lands in column 32.
        assertEquals(12.5, table.getValueAt(0, 32));
    }

    private static Object[] row(final TableModel table, final int row) {
        // Symbol, exchange, name, market capitalization and column 6.
        return new Object[]{table.getValueAt(row, 0), table.getValueAt(row, 1), table.getValueAt(row, 2), table.getValueAt(row, 3), table.getValueAt(row, 6)};
    }
}
