package com.daltevex.data.source;

import java.awt.GraphicsEnvironment;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

/**
 * The Yahoo industry browser through the stand-in stubs.yahoo.YahooStub, reached as the HTTP proxy. Its
 * ProgressMonitor pops up once loading takes 50 ms, so the first test needs a display (an X server, a virtual one will
 * do) and runs with java.awt.headless=false; the second runs headless, as the command does.
 */
public class YahooIndustryBrowserDataSourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Cloned before setUp sets the proxy, so tearDown restores the properties without it.
     */
    private final Properties properties = (Properties) System.getProperties().clone();
    private YahooStub stub;

    @Before
    public void setUp() throws Exception {
        final File data = folder.newFile("industries.txt");
        Files.write(data.toPath(), ("sector\tTechnology\nindustry\t810\tSemiconductors\n"
                + "company\tINTC\tIntel Corporation\tx=NasdaqNM\tj1=120.5B\n"
                + "company\tAMD\tAdvanced Micro Devices\tx=NYSE\tj1=4.1B\n"
                + "industry\t820\tSoftware\ncompany\tMSFT\tMicrosoft Corporation\tx=NasdaqNM\tj1=300B\n"
                + "sector\tFinancial\nindustry\t413\tMoney Center Banks\ncompany\tC\tCitigroup, Inc.\tx=NYSE\n").getBytes("UTF-8"));
        stub = new YahooStub(0, data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
    }

    @After
    public void tearDown() {
        stub.stop();
        System.setProperties(properties);
    }

    @Test
    public void loadsTheSectorsAndIndustriesWithTheQuotesOfTheirCompanies() throws Exception {
        // Skipped when headless; see the class comment.
        assumeFalse(GraphicsEnvironment.isHeadless());
        final TableModel table = new YahooIndustryBrowserDataSource().load(null);
        // Rows keep the order of the file. C has no j1 field, so its last value concatenates as
        // "null".
        final String[] expected = {"INTC Technology Semiconductors Intel Corporation 1.205E11",
                "AMD Technology Semiconductors Advanced Micro Devices 4.1E9",
                "MSFT Technology Software Microsoft Corporation 3.0E11",
                "C Financial Money Center Banks Citigroup, Inc. null"};
        assertEquals(expected.length, table.getRowCount());
        for (int row = 0; row < expected.length; row++) {
            // Column 3 is left out of the comparison.
            assertEquals(expected[row], table.getValueAt(row, 0) + " " + table.getValueAt(row, 1) + " " + table.getValueAt(row, 2)
                    + " " + table.getValueAt(row, 4) + " " + table.getValueAt(row, 5));
        }
    }

    /** Headless there is no ProgressMonitor, which would fail once it pops up. */
    @Test
    public void loadsHeadless() throws Exception {
        assumeTrue(GraphicsEnvironment.isHeadless());
        // Four companies across both sectors and all three industries.
        assertEquals(4, new YahooIndustryBrowserDataSource().load(null).getRowCount());
    }
}
