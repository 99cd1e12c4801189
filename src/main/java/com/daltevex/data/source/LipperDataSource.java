/*
 * Reads a zip archive of tab-delimited tables, keeps eight known entries, and joins them in two
 * in-memory stages into one table keyed by LipperId, with company, domicile and classification
 * names plus 38 named value columns. load opens the source stream, reads the first entry and hands
 * the positioned stream to loadTables, which consumes each entry in turn before advancing.
 * createDocument separately builds an XML configuration whose variable names are matched against
 * column names of that table, for a profile plot or a tree map. main ties both together by writing
 * the table and the document into a new zip.
 */
package com.daltevex.data.source;

import com.daltevex.application.ApplicationModel;
import com.daltevex.application.ApplicationModelFactory;
import com.daltevex.data.SimpleDataModel;
import com.daltevex.data.reader.PerfectDataReader;
import com.daltevex.data.reader.TokenizerFactory;
import com.daltevex.data.table.CrosstabTableModel;
import com.daltevex.data.table.InMemoryDatabase;
import com.daltevex.data.table.SimpleTableModel;
import com.daltevex.data.table.column.Column;
import com.daltevex.data.writer.TableModelDataModel;
import com.daltevex.util.file.CharsetToolkit;
import com.daltevex.util.file.FileHelper;
import com.daltevex.util.logging.Logging;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.table.TableModel;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Serializer;

/**
 * Loader for Lipper files.
 */
public class LipperDataSource extends FileURLDataSource {

    public LipperDataSource(URL url) {
        super(url);
    }

    public LipperDataSource(File file) {
        super(file);
    }

    @Override
    public String getType() {
        return "Lipper";
    }

    /**
     * Takes the monitored stream for this source, with c passed through checkContentPane, and
     * reads it as a zip archive. Reading the first entry here lets an empty archive fail at once
     * with an IOException naming the source; otherwise the zip stream and that entry go to
     * loadTables. The finally block closes the zip stream whether loading succeeds or throws, so
     * callers need not close it.
     */
    public TableModel load(Component c) throws IOException, SQLException {
        BufferedInputStream is = openMonitoredStream(checkContentPane(c));
        ZipInputStream zis = new ZipInputStream(is);
        final TableModel transientTableModel;
        try {
            ZipEntry ze = zis.getNextEntry();
            if (ze == null) {
                throw new IOException("Not a Lipper archive: " + getSourceName());
            }
            transientTableModel = loadTables(zis, ze);
        } finally {
            zis.close();
        }
        return transientTableModel;
    }

    /**
     * Precondition: ze is non-null and is the entry zis is currently positioned on. Reads every
     * accepted entry into a table keyed by its file name without suffix. It then joins Fund with
     * its related tables, joins that result with Company and Domicile, and returns the second
     * result wrapped in a SimpleTableModel.
     */
    static TableModel loadTables(ZipInputStream zis, ZipEntry ze) throws IOException {
        // Later lookups use keys such as "Asset", so an entry absent from the archive simply has
        // no key here.
        final Map<String,TableModel> tableModelMap = new HashMap<String,TableModel>();
        // Entry names are matched exactly against the full name inside the zip, so "data/Fund.txt"
        // or "fund.txt" would be skipped; every entry not in this set is ignored.
        final Set<String> accepted = new HashSet<String>(Arrays.asList(new String[]{
                "Asset.txt",
                "AssetStat.txt",
                "Fund.txt",
                "FundCompany.txt",
                "GlobalClass.txt",
                "LocalClass.txt",
                "Company.txt",
                "Domicile.txt"
        }));
        try {
            // The caller has already fetched the first entry, so the body handles the current
            // entry and only then advances; the loop ends when getNextEntry returns null.
            while (true) {
                if (!ze.isDirectory() && accepted.contains(ze.getName())) {
                    System.out.print("Processing " + ze);
                    // Each entry is read as tab-delimited text through CharsetToolkit, given
                    // ISO-8859-1 as charset. The BufferedInputStream around zis cannot read past
                    // the entry, since ZipInputStream reports end of stream at the end of the
                    // current entry.
                    final PerfectDataReader pdr = new PerfectDataReader(
                            new CharsetToolkit(new BufferedInputStream(zis),
                                    Charset.forName("ISO-8859-1")).getReader(),
                            TokenizerFactory.getTabDelimitedInstance(), true, false, "String");
                    // For example "AssetStat.txt" becomes "AssetStat", the key looked up after the
                    // loop; a repeated entry name would replace the earlier table in the map.
                    final String tableName = FileHelper.removeSuffix(ze.getName());
                    // The table has to take all its rows from the reader now, before getNextEntry
                    // moves the shared stream on; the anonymous subclass only makes toString
                    // return the table name.
                    TableModel tableModel = new SimpleTableModel(pdr) {
                        @Override
                        public String toString() {
                            return tableName;
                        }
                    };
                    System.out.println("... loaded " + tableModel.getRowCount() + "x" + tableModel.getColumnCount());
                    tableModelMap.put(tableName, tableModel);
                }
                // getNextEntry closes the current entry first, skipping any unread bytes of an
                // entry that was not accepted.
                if ((ze = zis.getNextEntry()) == null) {
                    break;
                }
            }
        } catch (IOException ioe) {
            throw ioe;
        }

        // First stage: every Column for the first join is obtained from this one database
        // instance, which is also the instance that performs the join.
        InMemoryDatabase database = new InMemoryDatabase();
        TableModel asset = tableModelMap.get("Asset");
        TableModel assetStat = tableModelMap.get("AssetStat");
        TableModel fund = tableModelMap.get("Fund");
        TableModel fundCompany = tableModelMap.get("FundCompany");
        TableModel globalClass = tableModelMap.get("GlobalClass");
        TableModel localClass = tableModelMap.get("LocalClass");

        // Create a crosstab of assetStat
        CrosstabTableModel crosstabAssetStat = new CrosstabTableModel(assetStat, 0, 1, 7);

        // The AssetStat key is taken from the crosstab rather than the raw AssetStat table, so the
        // crosstab has to expose a LipperId column, as it must every name in assetStatVariables.
        Column AssetLipperId = database.getColumn(asset, "LipperId");
        Column assetStatLipperId = database.getColumn(crosstabAssetStat, "LipperId");
        Column fundLipperId = database.getColumn(fund, "LipperId");
        Column fundGlobalClassCode = database.getColumn(fund, "GlobalClassCode");
        Column globalClassGlobalClassCode = database.getColumn(globalClass, "GlobalClassCode");
        Column fundLocalClassCode = database.getColumn(fund, "LocalClassCode");
        Column localClassLocalClassCode = database.getColumn(localClass, "LocalClassCode");
        Column fundCompanyLipperId = database.getColumn(fundCompany, "LipperId");
        Column fundCompanyCompanyCode = database.getColumn(fundCompany, "CompanyCode");

        // Each relation pairs a key column of a side table with the matching Fund column: Asset,
        // FundCompany and the crosstab on LipperId, GlobalClass and LocalClass on their class
        // codes.
        InMemoryDatabase.Relation[] relations = {
                new InMemoryDatabase.Relation(AssetLipperId, fundLipperId),
                new InMemoryDatabase.Relation(fundCompanyLipperId, fundLipperId),
                new InMemoryDatabase.Relation(globalClassGlobalClassCode, fundGlobalClassCode),
                new InMemoryDatabase.Relation(localClassLocalClassCode, fundLocalClassCode),
                new InMemoryDatabase.Relation(assetStatLipperId, fundLipperId)
        };
        // These 38 names are looked up as columns of the crosstab; the join below passes them by
        // index 0 to 37, so adding or removing a name also means editing that argument list.
        String[] assetStatVariables = new String[]{
                "ACR1M",
                "ACR3M",
                "ACR6M",
                "ACR1Y",
                "ACR3Y",
                "ACR5Y",
                "ACR10Y",
                "ASTD3Y",
                "ASTD5Y",
                "ASTD10Y",
                "STD6M",
                "STD1Y",
                "STD3Y",
                "STD5Y",
                "STD10Y",
                "PCT1YT0",
                "PCT1YT1",
                "PCT1YT2",
                "PCT1YT3",
                "PCT1YT4",
                "PCT1M",
                "PCT3M",
                "PCT6M",
                "PCT1Y",
                "PCT3Y",
                "PCT5Y",
                "PCT10Y",
                "RPA1K1M",
                "RPA1K3M",
                "RPA1K6M",
                "RPA1K9M",
                "RPA1K1Y",
                "RPA1K2Y",
                "RPA1K3Y",
                "RPA1K4Y",
                "RPA1K5Y",
                "RPA1K7Y",
                "RPA1K10Y"
        };
        // Output columns for the first join. The two-argument Column constructor gives a column
        // the name the second stage looks up, for instance the GlobalClass Name column becomes
        // "Global Classification", which is later fetched from joined under that name.
        Column[] columns = {
                database.getColumn(asset, "Name"),
                database.getColumn(asset, "ShortName"),
                new Column(database.getColumn(globalClass, "Name"), "Global Classification"),
                new Column(database.getColumn(localClass, "Name"), "Local Classification"),
                fundCompanyCompanyCode,
                new Column(database.getColumn(fund, "TNAValue"), "Total Net Assets"),
                database.getColumn(fund, "DomicileCode")
        };
        // Index i of assetStatColumns holds the crosstab column for assetStatVariables[i], e.g.
        // index 3 is ACR1Y.
        Column[] assetStatColumns = new Column[assetStatVariables.length];
        for (int i = 0; i < assetStatVariables.length; i++) {
            String s = assetStatVariables[i];
            assetStatColumns[i] = database.getColumn(crosstabAssetStat, s);
        }
        // Fund drives the join, with fundLipperId as key; the columns after it follow in the order
        // given: company code, Name, ShortName, the two classifications, DomicileCode
        // (columns[6]), Total Net Assets (columns[5]), then the 38 crosstab columns.
        TableModel joined = database.leftOuterSemiJoin(
                fund,
                relations,
                fundLipperId,
                columns[4],
                columns[0],
                columns[1],
                columns[2],
                columns[3],
                columns[6],
                columns[5],
                assetStatColumns[0],
                assetStatColumns[1],
                assetStatColumns[2],
                assetStatColumns[3],
                assetStatColumns[4],
                assetStatColumns[5],
                assetStatColumns[6],
                assetStatColumns[7],
                assetStatColumns[8],
                assetStatColumns[9],
                assetStatColumns[10],
                assetStatColumns[11],
                assetStatColumns[12],
                assetStatColumns[13],
                assetStatColumns[14],
                assetStatColumns[15],
                assetStatColumns[16],
                assetStatColumns[17],
                assetStatColumns[18],
                assetStatColumns[19],
                assetStatColumns[20],
                assetStatColumns[21],
                assetStatColumns[22],
                assetStatColumns[23],
                assetStatColumns[24],
                assetStatColumns[25],
                assetStatColumns[26],
                assetStatColumns[27],
                assetStatColumns[28],
                assetStatColumns[29],
                assetStatColumns[30],
                assetStatColumns[31],
                assetStatColumns[32],
                assetStatColumns[33],
                assetStatColumns[34],
                assetStatColumns[35],
                assetStatColumns[36],
                assetStatColumns[37]);


        // Second stage, on a new database instance, replaces the company and domicile codes of the
        // first result with names. Every name looked up in tableModel2 has to exist in joined:
        // CompanyCode, DomicileCode, LipperId, Name, the two classifications, Total Net Assets and
        // the 38 variables.
        InMemoryDatabase database2 = new InMemoryDatabase();
        TableModel tableModel2 = joined;
        // Company and Domicile come from the same map as the first-stage tables but take no part
        // in the first join.
        TableModel company = tableModelMap.get("Company");
        TableModel domicile = tableModelMap.get("Domicile");
        Column CompanyCode2 = database2.getColumn(company, "CompanyCode");
        Column TCompanyCode = database2.getColumn(tableModel2, "CompanyCode");

        Column companyName = database2.getColumn(company, "Name");
        Column DomicileCode2 = database2.getColumn(domicile, "DomicileCode");
        Column TDomicileCode = database2.getColumn(tableModel2, "DomicileCode");
        Column LipperId2 = database2.getColumn(tableModel2, "LipperId");
        Column Name2 = database2.getColumn(tableModel2, "Name");
        Column GlobalClassification2 = database2.getColumn(tableModel2, "Global Classification");
        Column LocalClassification2 = database2.getColumn(tableModel2, "Local Classification");
        Column TotalNetAssets2 = database2.getColumn(tableModel2, "Total Net Assets");
        Column DomicileName = database2.getColumn(domicile, "Name");

        // Company and Domicile are related to the first result by their codes, so each row can
        // pick up the matching names.
        InMemoryDatabase.Relation[] relations2 = {
                new InMemoryDatabase.Relation(CompanyCode2, TCompanyCode),
                new InMemoryDatabase.Relation(DomicileCode2, TDomicileCode)
        };

        // Same 38 names in the same order as assetStatVariables; here they name columns of the
        // first join result, so this list only works for names that list also carries.
        String[] fundVariables = new String[]{
                "ACR1M",
                "ACR3M",
                "ACR6M",
                "ACR1Y",
                "ACR3Y",
                "ACR5Y",
                "ACR10Y",
                "ASTD3Y",
                "ASTD5Y",
                "ASTD10Y",
                "STD6M",
                "STD1Y",
                "STD3Y",
                "STD5Y",
                "STD10Y",
                "PCT1YT0",
                "PCT1YT1",
                "PCT1YT2",
                "PCT1YT3",
                "PCT1YT4",
                "PCT1M",
                "PCT3M",
                "PCT6M",
                "PCT1Y",
                "PCT3Y",
                "PCT5Y",
                "PCT10Y",
                "RPA1K1M",
                "RPA1K3M",
                "RPA1K6M",
                "RPA1K9M",
                "RPA1K1Y",
                "RPA1K2Y",
                "RPA1K3Y",
                "RPA1K4Y",
                "RPA1K5Y",
                "RPA1K7Y",
                "RPA1K10Y"
        };
        // Leading output columns: Company name as "Company", Name, both classifications, Domicile
        // name as "Domicile" and Total Net Assets; ShortName and the two codes from the first
        // stage are not carried over.
        Column[] columns2 = {
                new Column(companyName, "Company"),
                Name2,
                GlobalClassification2,
                LocalClassification2,
                new Column(DomicileName, "Domicile"),
                TotalNetAssets2
        };
        Column[] fundColumns = new Column[fundVariables.length];
        for (int i = 0; i < fundVariables.length; i++) {
            String s = fundVariables[i];
            fundColumns[i] = database2.getColumn(tableModel2, s);
        }
        // Keyed by LipperId2, this join passes the 6 leading columns and then the 38 variable
        // columns by index 0 to 37, in the order listed.
        TableModel joined2 = database2.leftOuterSemiJoin(
                tableModel2,
                relations2,
                LipperId2,
                columns2[0],
                columns2[1],
                columns2[2],
                columns2[3],
                columns2[4],
                columns2[5],
                fundColumns[0],
                fundColumns[1],
                fundColumns[2],
                fundColumns[3],
                fundColumns[4],
                fundColumns[5],
                fundColumns[6],
                fundColumns[7],
                fundColumns[8],
                fundColumns[9],
                fundColumns[10],
                fundColumns[11],
                fundColumns[12],
                fundColumns[13],
                fundColumns[14],
                fundColumns[15],
                fundColumns[16],
                fundColumns[17],
                fundColumns[18],
                fundColumns[19],
                fundColumns[20],
                fundColumns[21],
                fundColumns[22],
                fundColumns[23],
                fundColumns[24],
                fundColumns[25],
                fundColumns[26],
                fundColumns[27],
                fundColumns[28],
                fundColumns[29],
                fundColumns[30],
                fundColumns[31],
                fundColumns[32],
                fundColumns[33],
                fundColumns[34],
                fundColumns[35],
                fundColumns[36],
                fundColumns[37]
        );

        InMemoryDatabase.print(joined2, 10);


        // The joined result is returned wrapped in a new SimpleTableModel, the same table type
        // built for each raw entry.
        return new SimpleTableModel(joined2);
    }

    /**
     * The document depends only on the application model, since createDocument uses no instance
     * state.
     */
    @Override
    public Document getDocument(ApplicationModel applicationModel) {
        return createDocument(applicationModel);
    }

    /**
     * Chooses the layout by identity comparison with the factory constants: PROFILEPLOT_V1 gives a
     * ProfilePlot document, TREEMAP_V2 or TREEMAP_V3 a TreeMap document, and any other model, null
     * included, gives null. Variable names such as "Total Net Assets" and "ACR6M" are column names
     * that loadTables produces.
     */
    static Document createDocument(ApplicationModel applicationModel) {
        if (applicationModel == ApplicationModelFactory.PROFILEPLOT_V1) {
            Element root = new Element("ProfilePlot");
            Element variables = new Element("Variables");

            // The first 13 variables are visible (hidden false) and the rest hidden. Total Net
            // Assets gets location 0.0 and no min or max, since null bounds are left out of the
            // element.
            variables.appendChild(locatedVariableElement("Total Net Assets", false, 0.0, null, null));
            // For example this call yields name="ACR10Y", hidden="false",
            // location="0.038461538461538464", min="-100.0" and max="150.0", each number written
            // with Double.toString.
            variables.appendChild(locatedVariableElement("ACR10Y", false, Double.valueOf(0.038461538461538464), -100.0, 150.0));
            variables.appendChild(locatedVariableElement("ACR5Y", false, Double.valueOf(0.11538461538461539), -100.0, 150.0));
            variables.appendChild(locatedVariableElement("ACR3Y", false, Double.valueOf(0.19230769230769232), -100.0, 150.0));
            variables.appendChild(locatedVariableElement("ACR1Y", false, Double.valueOf(0.2692307692307692), -100.0, 150.0));
            variables.appendChild(locatedVariableElement("ACR6M", false, Double.valueOf(0.4), -100.0, 150.0));
            variables.appendChild(locatedVariableElement("ACR3M", false, Double.valueOf(0.42307692307692313), -100.0, 150.0));
            variables.appendChild(locatedVariableElement("ACR1M", false, Double.valueOf(0.5769230769230769), -100.0, 150.0));
            // The STD variables share the bounds 0.0 to 20.0, while the ACR variables above share
            // -100.0 to 150.0.
            variables.appendChild(locatedVariableElement("STD6M", false, Double.valueOf(0.6538461538461539), 0.0, 20.0));
            variables.appendChild(locatedVariableElement("STD1Y", false, Double.valueOf(0.7307692307692308), 0.0, 20.0));
            variables.appendChild(locatedVariableElement("STD3Y", false, Double.valueOf(0.8076923076923077), 0.0, 20.0));
            variables.appendChild(locatedVariableElement("STD5Y", false, Double.valueOf(0.8846153846153847), 0.0, 20.0));
            variables.appendChild(locatedVariableElement("STD10Y", false, Double.valueOf(0.9615384615384615), 0.0, 20.0));
            // From here every variable is hidden; all but the last three share one location value,
            // and each carries its own min and max.
            variables.appendChild(locatedVariableElement("ACRYTM", true, Double.valueOf(0.34615384615384615), -100.0, 150.0));
            variables.appendChild(locatedVariableElement("LipperId", true, Double.valueOf(0.34615384615384615), 6.0000008E7, 6.8150415E7));
            variables.appendChild(locatedVariableElement("PCTYTM", true, Double.valueOf(0.34615384615384615), -30.83035, 99.17137));
            variables.appendChild(locatedVariableElement("SSAYTM", true, Double.valueOf(0.34615384615384615), 6916.965, 19917.14));
            variables.appendChild(locatedVariableElement("SSA1M", true, Double.valueOf(0.34615384615384615), 7313.21, 17812.22));
            variables.appendChild(locatedVariableElement("SSA3M", true, Double.valueOf(0.34615384615384615), 6916.965, 19917.14));
            variables.appendChild(locatedVariableElement("SSA6M", true, Double.valueOf(0.34615384615384615), 5517.592, 20005.42));
            variables.appendChild(locatedVariableElement("SSA3Y", true, Double.valueOf(0.34615384615384615), 4073.135, 76500.66));
            variables.appendChild(locatedVariableElement("PCT1M", true, Double.valueOf(0.34615384615384615), -26.8679, 78.12224));
            variables.appendChild(locatedVariableElement("SSA1Y", true, Double.valueOf(0.34615384615384615), 2436.075, 19114.33));
            variables.appendChild(locatedVariableElement("PCT3M", true, Double.valueOf(0.34615384615384615), -30.83035, 99.17137));
            variables.appendChild(locatedVariableElement("PCT6M", true, Double.valueOf(0.34615384615384615), -44.82408, 100.0542));
            variables.appendChild(locatedVariableElement("PCT1Y", true, Double.valueOf(0.34615384615384615), -75.63925, 91.14333));
            variables.appendChild(locatedVariableElement("PCT3Y", true, Double.valueOf(0.34615384615384615), -59.26865, 665.0067));
            variables.appendChild(locatedVariableElement("PCT5Y", true, Double.valueOf(0.34615384615384615), -69.31401, 159.17));
            variables.appendChild(locatedVariableElement("SSA5Y", true, Double.valueOf(0.34615384615384615), 3068.599, 25917.0));
            variables.appendChild(locatedVariableElement("PCT10Y", true, Double.valueOf(0.34615384615384615), -27.70844, 776.6918));
            variables.appendChild(locatedVariableElement("SSA10Y", true, Double.valueOf(0.34615384615384615), 7229.156, 87669.18));
            variables.appendChild(locatedVariableElement("PCT1YT0", true, Double.valueOf(0.34615384615384615), -75.63925, 91.14333));
            variables.appendChild(locatedVariableElement("PCT1YT1", true, Double.valueOf(0.34615384615384615), -32.88097, 141.5042));
            variables.appendChild(locatedVariableElement("PCT1YT2", true, Double.valueOf(0.34615384615384615), -36.04, 287.1027));
            variables.appendChild(locatedVariableElement("PCT1YT3", true, Double.valueOf(0.34615384615384615), -89.69628, 26.64832));
            variables.appendChild(locatedVariableElement("PCT1YT4", true, Double.valueOf(0.34615384615384615), -40.46625, 86.73238));
            variables.appendChild(locatedVariableElement("RPA1KYTM", true, Double.valueOf(0.34615384615384615), 9738.523, 24579.04));
            variables.appendChild(locatedVariableElement("RPA1K1M", true, Double.valueOf(0.34615384615384615), 8313.21, 18812.22));
            variables.appendChild(locatedVariableElement("RPA1K3M", true, Double.valueOf(0.34615384615384615), 9738.523, 24579.04));
            variables.appendChild(locatedVariableElement("RPA1K6M", true, Double.valueOf(0.34615384615384615), 10473.27, 30447.48));
            variables.appendChild(locatedVariableElement("RPA1K9M", true, Double.valueOf(0.34615384615384615), 9779.204, 33663.39));
            variables.appendChild(locatedVariableElement("RPA1K1Y", true, Double.valueOf(0.34615384615384615), 10123.36, 40021.33));
            variables.appendChild(locatedVariableElement("RPA1K2Y", true, Double.valueOf(0.34615384615384615), 13999.14, 64266.57));
            variables.appendChild(locatedVariableElement("RPA1K3Y", true, Double.valueOf(0.34615384615384615), 18673.79, 159561.3));
            variables.appendChild(locatedVariableElement("RPA1K4Y", true, Double.valueOf(0.34615384615384615), 28712.31, 155476.0));
            variables.appendChild(locatedVariableElement("RPA1K5Y", true, Double.valueOf(0.34615384615384615), 44190.47, 168797.3));
            variables.appendChild(locatedVariableElement("RPA1K7Y", true, Double.valueOf(0.34615384615384615), 64884.79, 235429.2));
            variables.appendChild(locatedVariableElement("RPA1K10Y", true, Double.valueOf(0.34615384615384615), 97138.28, 517438.2));
            variables.appendChild(locatedVariableElement("ASTD3Y", true, Double.valueOf(1.0384615384615385), 0.0, 55.65538));
            variables.appendChild(locatedVariableElement("ASTD5Y", true, Double.valueOf(1.0384615384615385), 0.010933, 53.14069));
            variables.appendChild(locatedVariableElement("ASTD10Y", true, Double.valueOf(1.0384615384615385), 0.447034, 41.20946));

            root.appendChild(variables);
            return new Document(root);
        } else if (applicationModel == ApplicationModelFactory.TREEMAP_V2 || applicationModel == ApplicationModelFactory.TREEMAP_V3) {
            // The Variables element is attached to root before it is filled; XOM keeps the node
            // itself, so the children appended afterwards still appear in the document.
            Element root = new Element("TreeMap");
            Element variables = new Element("Variables");
            root.appendChild(variables);
            // Only LipperId gets an aggregation attribute, "None"; the null aggregation given for
            // the two classifications leaves the attribute out.
            variables.appendChild(aggregatedVariableElement("LipperId", "None", true, true));
            variables.appendChild(aggregatedVariableElement("Local Classification", null, false, false));
            variables.appendChild(aggregatedVariableElement("Global Classification", null, false, false));
            // Color bounds are passed as strings and written unchanged: the ACR variables span -25
            // to 25, the deviation variables 0 to 10. Only the three ASTD variables show popup and
            // label.
            variables.appendChild(colorVariableElement("ACR1M", "-25", "25", false, false));
            variables.appendChild(colorVariableElement("ACR3M", "-25", "25", false, false));
            variables.appendChild(colorVariableElement("ACR6M", "-25", "25", false, false));
            variables.appendChild(colorVariableElement("ACR1Y", "-25", "25", false, false));
            variables.appendChild(colorVariableElement("ACR3Y", "-25", "25", false, false));
            variables.appendChild(colorVariableElement("ACR5Y", "-25", "25", false, false));
            variables.appendChild(colorVariableElement("ACR10Y", "-25", "25", false, false));
            variables.appendChild(colorVariableElement("ASTD3Y", "0", "10", true, true));
            variables.appendChild(colorVariableElement("ASTD5Y", "0", "10", true, true));
            variables.appendChild(colorVariableElement("ASTD10Y", "0", "10", true, true));
            variables.appendChild(colorVariableElement("STD6M", "0", "10", false, false));
            variables.appendChild(colorVariableElement("STD1Y", "0", "10", false, false));
            variables.appendChild(colorVariableElement("STD3Y", "0", "10", false, false));
            variables.appendChild(colorVariableElement("STD5Y", "0", "10", false, false));
            variables.appendChild(colorVariableElement("STD10Y", "0", "10", false, false));

            // Configuration sets grouping by Global Classification, size by Total Net Assets,
            // color by ACR6M and labels by Name, all column names produced by loadTables.
            Element configuration = new Element("Configuration");
            root.appendChild(configuration);
            Element groupBy = new Element("GroupBy");
            configuration.appendChild(groupBy);

            Element groupByVariable = new Element("Variable");
            groupByVariable.addAttribute(new Attribute("name", "Global Classification"));
            groupBy.appendChild(groupByVariable);

            Element size = new Element("Size");
            size.addAttribute(new Attribute("variableName", "Total Net Assets"));
            configuration.appendChild(size);

            Element color = new Element("Color");
            color.addAttribute(new Attribute("variableName", "ACR6M"));
            configuration.appendChild(color);

            Element label = new Element("Label");
            configuration.appendChild(label);
            Element labelVariable = new Element("Variable");
            labelVariable.addAttribute(new Attribute("name", "Name"));
            label.appendChild(labelVariable);

            return new Document(root);
        } else {
            return null;
        }
    }

    /**
     * Writes all five attributes unconditionally; e.g. ("ASTD3Y", "0", "10", true, true) gives
     * name="ASTD3Y" colorMin="0" colorMax="10" showPopup="true" showLabel="true".
     */
    private static Element colorVariableElement(String name, String colorMin, String colorMax, boolean showPopup, boolean showLabel) {
        Element element = new Element("Variable");
        element.addAttribute(new Attribute("name", name));
        element.addAttribute(new Attribute("colorMin", colorMin));
        element.addAttribute(new Attribute("colorMax", colorMax));
        element.addAttribute(new Attribute("showPopup", Boolean.toString(showPopup)));
        element.addAttribute(new Attribute("showLabel", Boolean.toString(showLabel)));
        return element;
    }

    /**
     * Like colorVariableElement without bounds, except aggregation is written only when non-null,
     * so ("Local Classification", null, false, false) yields just name, showPopup="false" and
     * showLabel="false".
     */
    private static Element aggregatedVariableElement(String name, String aggregation, boolean showPopup, boolean showLabel) {
        Element element = new Element("Variable");
        element.addAttribute(new Attribute("name", name));
        if (aggregation != null) {
            element.addAttribute(new Attribute("aggregation", aggregation));
        }
        element.addAttribute(new Attribute("showPopup", Boolean.toString(showPopup)));
        element.addAttribute(new Attribute("showLabel", Boolean.toString(showLabel)));
        return element;
    }

    /**
     * name and hidden are always written; location, min and max only when non-null, each via
     * Double.toString, so 150.0 becomes "150.0" and 6.0000008E7 keeps its exponent form.
     */
    private static Element locatedVariableElement(String name, boolean hidden, Double location, Double min, Double max) {
        Element element = new Element("Variable");
        element.addAttribute(new Attribute("name", name));
        element.addAttribute(new Attribute("hidden", Boolean.toString(hidden)));
        if (location != null) {
            element.addAttribute(new Attribute("location", Double.toString(location)));
        }
        if (min != null) {
            element.addAttribute(new Attribute("min", Double.toString(min)));
        }
        if (max != null) {
            element.addAttribute(new Attribute("max", Double.toString(max)));
        }
        return element;
    }

    /**
     * Loads a fixed archive, builds the profile plot document, and writes both into a new zip as a
     * serialized data model entry and an XML entry. Load failures print a stack trace; write
     * failures go to Logging, after which the elapsed time is still printed.
     */
    public static void main(String args[]) {
        try {
            final long t0 = System.currentTimeMillis();
            LipperDataSource lipperLoader = new LipperDataSource(new File("/Users/user/dataset/profileplot/Ch120417.zip"));
            final TableModel transientTableModel = lipperLoader.load(null);
            final Document document = lipperLoader.getDocument(ApplicationModelFactory.PROFILEPLOT_V1);

            try {
                // Zip output stream
                ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(new File("/Users/user/dataset/profileplot/Ch120417.mpc"))));

                // Serialize the data source
                zos.putNextEntry(new ZipEntry("datasource.ser"));
                // The table is wrapped as a TableModelDataModel inside a SimpleDataModel and
                // written with Java serialization into the datasource.ser entry; the
                // ObjectOutputStream wraps zos and is left open, since closing it would close the
                // whole zip.
                SimpleDataModel dataModel = new SimpleDataModel(new TableModelDataModel(transientTableModel));
                ObjectOutputStream oos = new ObjectOutputStream(zos);
                oos.writeObject(dataModel);
                // closeEntry ends datasource.ser before the next putNextEntry, so the XML follows
                // as its own entry in the same stream.
                zos.closeEntry();

                // Application model document
                zos.putNextEntry(new ZipEntry("profileplot.xml"));
                // The document is written as UTF-8 with an indent of 4 into the profileplot.xml
                // entry.
                Serializer serializer = new Serializer(zos, "UTF-8");
                serializer.setIndent(4);
                serializer.write(document);
                zos.closeEntry();

                // Cleanup
                zos.close();
            } catch (IOException ioe) {
                Logging.getInstance().process(ioe);
            } catch (Exception e) {
                Logging.getInstance().process(e);
            }
            // Elapsed milliseconds are divided as longs, so 2999 ms prints as 2 seconds.
            System.out.println("Processed in " + (System.currentTimeMillis() - t0) / 1000 + " seconds");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }
    }
}
