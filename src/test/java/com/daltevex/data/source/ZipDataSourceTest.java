/*
 * Builds zip archives with ZipOutputStream and loads them through DataSourceFactory. A plain
 * archive becomes a listing of its files. One whose first entry is Asset.txt is read as Lipper
 * data, and its tab-separated files are joined into one row per fund, with ProfilePlot and TreeMap
 * documents to go with it. The zip helper writes entries in argument order with one fixed
 * timestamp, so the time columns of the listing can be checked exactly.
 */
package com.daltevex.data.source;

import com.daltevex.application.ApplicationModelFactory;
import com.daltevex.data.table.TableHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.table.TableModel;

import nu.xom.Document;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Zip archives loaded the way the command loads them: their files as a table, or a Lipper asset zip.
 */
public class ZipDataSourceTest {
    /**
     * A new folder for each test, so both can create their zip files without clashing.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The files of the archive, folders left out, with the columns of the directory listing.
     */
    @Test
    public void zipListsItsFiles() throws Exception {
        // data/ has null content and becomes a folder entry, which the listing leaves out, so two
        // rows remain.
        final File file = zip("archive.zip", "readme.txt", "hello", "data/", null, "data/table.csv", "a,b\n");
        final DataSource dataSource = DataSourceFactory.getDataSource(file);
        final TableModel model = dataSource.load(null);
        assertEquals(2, model.getRowCount());
        assertEquals(11, model.getColumnCount());
        // A top-level file has a null path and an empty folder. Its size of 5 is the byte count of
        // hello.
        assertArrayEquals(new Object[]{null, "readme.txt", "txt", 5L, ""}, row(model, 0));
        // A file in a folder gets the folder as a one-element path; a,b plus a newline is 4 bytes.
        assertArrayEquals(new Object[]{new String[]{"data"}, "table.csv", "csv", 4L, "data"}, row(model, 1));
        // 7 is the month of the fixed entry time counted from 1, while Calendar.JULY is 6.
        assertEquals(7, model.getValueAt(0, 6));
        // 15 is the hour of the fixed entry time.
        assertEquals(15, model.getValueAt(0, 9));
        // A plain archive offers no TreeMap document, so getDocument returns null.
        assertNull(dataSource.getDocument(ApplicationModelFactory.TREEMAP_V2));
    }

    /**
     * A zip whose first entry is Asset.txt is Lipper fund data: the funds joined with their asset, company,
     * classifications and domicile, and the statistics crosstabbed into a column per variable; its documents
     * configure ProfilePlot and TreeMap for these columns.
     */
    @Test
    public void lipperAssetZipIsJoinedAndCrossTabbed() throws Exception {
        // 38 statistic variables; the crosstab turns each into a column of its own.
        final String[] variables = {"ACR1M", "ACR3M", "ACR6M", "ACR1Y", "ACR3Y", "ACR5Y", "ACR10Y", "ASTD3Y",
                "ASTD5Y", "ASTD10Y", "STD6M", "STD1Y", "STD3Y", "STD5Y", "STD10Y", "PCT1YT0", "PCT1YT1", "PCT1YT2",
                "PCT1YT3", "PCT1YT4", "PCT1M", "PCT3M", "PCT6M", "PCT1Y", "PCT3Y", "PCT5Y", "PCT10Y", "RPA1K1M",
                "RPA1K3M", "RPA1K6M", "RPA1K9M", "RPA1K1Y", "RPA1K2Y", "RPA1K3Y", "RPA1K4Y", "RPA1K5Y", "RPA1K7Y",
                "RPA1K10Y"};
        // Columns A to E are filler. Each value is id * 100 + the variable's index, so fund 2's
        // ACR1Y, at index 3, is 203.
        final StringBuilder statistics = new StringBuilder("LipperId\tVariable\tA\tB\tC\tD\tE\tValue\n");
        for (int id = 1; id <= 2; id++) {
            for (int i = 0; i < variables.length; i++) {
                statistics.append(id).append('\t').append(variables[i]).append("\tx\tx\tx\tx\tx\t").append(id * 100 + i).append('\n');
            }
        }
        // Asset.txt comes first because that is what marks the archive as Lipper data. The files
        // link through LipperId and the class, company and domicile codes.
        final File file = zip("funds.zip",
                "Asset.txt", "LipperId\tName\tShortName\n1\tAlpha Fund\tAlpha\n2\tBeta Fund\tBeta\n",
                "AssetStat.txt", statistics.toString(),
                "Fund.txt", "LipperId\tGlobalClassCode\tLocalClassCode\tTNAValue\tDomicileCode\n1\tG1\tL1\t100\tD1\n2\tG2\tL1\t200\tD1\n",
                "FundCompany.txt", "LipperId\tCompanyCode\n1\tC1\n2\tC2\n",
                "GlobalClass.txt", "GlobalClassCode\tName\nG1\tEquity\nG2\tBond\n",
                "LocalClass.txt", "LocalClassCode\tName\nL1\tSwiss Equity\n",
                "Company.txt", "CompanyCode\tName\nC1\tAlpha Capital\nC2\tBeta Capital\n",
                "Domicile.txt", "DomicileCode\tName\nD1\tSwitzerland\n");
        final DataSource dataSource = DataSourceFactory.getDataSource(file);
        final TableModel model = dataSource.load(null);
        assertEquals(2, model.getRowCount());
        // 7 joined columns plus one per variable: 7 + 38 = 45.
        assertEquals(7 + variables.length, model.getColumnCount());
        assertEquals("Beta Capital", model.getValueAt(1, TableHelper.findColumn(model, "Company")));
        assertEquals("Beta Fund", model.getValueAt(1, TableHelper.findColumn(model, "Name")));
        assertEquals("Bond", model.getValueAt(1, TableHelper.findColumn(model, "Global Classification")));
        assertEquals("Switzerland", model.getValueAt(1, TableHelper.findColumn(model, "Domicile")));
        // intValue compares the total whatever Number class the column uses; fund 2's TNAValue is
        // 200.
        assertEquals(200, ((Number) model.getValueAt(1, TableHelper.findColumn(model, "Total Net Assets"))).intValue());
        assertEquals(203, ((Number) model.getValueAt(1, TableHelper.findColumn(model, "ACR1Y"))).intValue());

        final Document profilePlot = dataSource.getDocument(ApplicationModelFactory.PROFILEPLOT_V1);
        assertEquals("ProfilePlot", profilePlot.getRootElement().getLocalName());
        // The first ProfilePlot variable is Total Net Assets.
        assertEquals("Total Net Assets", profilePlot.getRootElement().getFirstChildElement("Variables")
                .getChildElements().get(0).getAttributeValue("name"));
        final Document treeMap = dataSource.getDocument(ApplicationModelFactory.TREEMAP_V2);
        // TreeMap sizes its cells by Total Net Assets.
        assertEquals("Total Net Assets", treeMap.getRootElement().getFirstChildElement("Configuration")
                .getFirstChildElement("Size").getAttributeValue("variableName"));
    }

    /**
     * Writes a zip of the given entries, dated 2023-07-14 15:30: name, content (null for a folder), name, content ...
     */
    private File zip(final String name, final String... entries) throws Exception {
        final File file = folder.newFile(name);
        final ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // Arguments come in pairs; an odd count would throw ArrayIndexOutOfBoundsException on the
        // missing content.
        for (int i = 0; i < entries.length; i += 2) {
            final ZipEntry entry = new ZipEntry(entries[i]);
            // Every entry gets the same time, which the listing test reads back as month and hour.
            entry.setTime(new GregorianCalendar(2023, Calendar.JULY, 14, 15, 30).getTimeInMillis());
            zip.putNextEntry(entry);
            // A null content writes an entry with no bytes, which with a trailing slash is a
            // folder.
            if (entries[i + 1] != null) {
                // ISO-8859-1 writes one byte per character, so each listed size equals the
                // string's length.
                zip.write(entries[i + 1].getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        // Closing writes the zip's central directory, without which the archive could not be read.
        zip.close();
        return file;
    }

    /**
     * Path, name, type, size and folder of a listed file.
     */
    private static Object[] row(final TableModel model, final int row) {
        // Columns 0 to 3 and column 10, which holds the folder.
        return new Object[]{model.getValueAt(row, 0), model.getValueAt(row, 1), model.getValueAt(row, 2),
                model.getValueAt(row, 3), model.getValueAt(row, 10)};
    }
}
