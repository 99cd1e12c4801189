/*
 * Builds one table that lists, for every industry reported by Yahoo's public query service, the
 * quote data of each company in it, with sector and industry columns inserted after the symbol.
 * fetchIndustries reads the sector and industry tree. The constructor then calls fetchCompanies
 * for each industry and passes that industry's symbols to YahooFinanceTableModel.getStocks,
 * appending the companies and stocks to two lists that getValueAt reads with the same row index.
 * Column 0 and columns 3 onward reuse YahooFinanceTableModel's static column helpers shifted by
 * two. All XML is parsed with XOM through createBuilder.
 */
package com.daltevex.data.table;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ProgressMonitor;
import javax.xml.parsers.SAXParserFactory;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;

import org.xml.sax.XMLReader;

/**
 * A table model of industries, companies, and market caps.
 *
 */
public class YahooIndustryBrowserTableModel extends AbstractTableModel {
    /**
     * Appended one industry at a time, alongside stocks. The sector and industry for row r are
     * read from companies.get(r).
     */
    List<Company> companies = new ArrayList<Company>();
    /**
     * Its size is the row count.
     */
    List<YahooFinanceTableModel.Stock> stocks = new ArrayList<YahooFinanceTableModel.Stock>();

    /**
     * Creates a data model from Yahoo Finance for companies by industry
     * @param  monitor  if specified, a progress monitor to show the progress of the download
     * @throws IOException
     * @throws ParsingException
     */
    public YahooIndustryBrowserTableModel(ProgressMonitor monitor) throws IOException, ParsingException {
        super();
        List<Industry> industries = fetchIndustries();
        // Progress counts industries. With 200 industries, the maximum is 200 and the bar shows i
        // + 1 as industry i starts.
        if (monitor != null) {
            monitor.setMaximum(industries.size());
        }
        for (int i = 0; i < industries.size(); i++) {
            Industry industry = industries.get(i);
            // Cancellation skips each remaining industry rather than leaving the loop, and rows
            // already appended stay in the model.
            if (monitor == null || !monitor.isCanceled()) {
                if (monitor != null) {
                    monitor.setProgress(i + 1);
                }
                List<Company> c = fetchCompanies(industry);
                if (monitor != null) {
                    // The note shows the sector and industry joined by a right arrow.
                    monitor.setNote(industry.sector + "\u2192" + industry.name);
                }
                String[] list = new String[c.size()];
                for (int k = 0; k < c.size(); k++) {
                    YahooIndustryBrowserTableModel.Company company = c.get(k);
                    list[k] = company.symbol;
                }
                // A null monitor keeps the inner download from moving this model's progress bar.
                // getStocks throws IllegalStateException if an industry lists more than 199
                // companies.
                List<YahooFinanceTableModel.Stock> s = YahooFinanceTableModel.getStocks(list, null);
                companies.addAll(c);
                stocks.addAll(s);
            }
        }
    }


    public int getRowCount() {
        return stocks.size();
    }

    public int getColumnCount() {
        // The base columns plus sector and industry, so 45 + 2 = 47.
        return YahooFinanceTableModel.getColumnCount2() + 2;
    }

    @Override
    public Class getColumnClass(final int column) {
        // Column 0 maps to the base symbol column, and 1 and 2 are the inserted text columns. Any
        // column c of 3 or more maps to base column c - 2, so column 3 maps to base 1 (exchange)
        // and column 46 maps to base 44 (the lookup URL).
        switch (column) {
            case 0:
                return YahooFinanceTableModel.columnClass(column);
            case 1:
                return String.class;
            case 2:
                return String.class;
            default:
                return YahooFinanceTableModel.columnClass(column - 2);
        }
    }

    @Override
    public String getColumnName(final int column) {
        switch (column) {
            case 0:
                return YahooFinanceTableModel.columnName(column);
            case 1:
                return "Sector";
            case 2:
                return "Industry";
            default:
                return YahooFinanceTableModel.columnName(column - 2);
        }
    }

    public Object getValueAt(int row, int column) {
        YahooFinanceTableModel.Stock stock = stocks.get(row);
        // Uses the same column mapping as getColumnClass, with sector and industry taken from the
        // companies entry at the same row.
        switch (column) {
            case 0:
                return YahooFinanceTableModel.getValue(column, stock);
            case 1:
                return companies.get(row).industry.sector;
            case 2:
                return companies.get(row).industry.name;
            default:
                return YahooFinanceTableModel.getValue(column -2, stock);
        }
    }


    /**
     * Prints one Quote per company for every industry to standard error using the combined quotes
     * query. The first failure prints only its message to standard output and stops everything.
     */
    public static void main(String[] args) {
        try {
            for (Industry industry : fetchIndustries()) {
                for (Quote quote : fetchQuotes(industry)) {
                    System.err.println(quote);
                }

            }
        } catch (Exception e) {
            System.out.print(e.getMessage());

        }
    }

    /**
     * Creates a parser that rejects document type declarations, falling back to the default parser.
     */
    private static Builder createBuilder() {
        try {
            XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
            // Any exception from creating the parser or setting this feature lands in the catch
            // below.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return new Builder(reader);
        } catch (Exception e) {
            return new Builder();
        }
    }

    private static List<Industry> fetchIndustries() throws IOException, ParsingException {
        List<Industry> industries = new ArrayList<Industry>();
        // The request asks for every sector with its industries, and the whole response is parsed
        // before the stream is closed in the finally.
        URL url = new URL("http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20yahoo.finance.sectors&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys");
        InputStream input = url.openStream();
        Builder parser = createBuilder();
        final Document doc;
        try {
            doc = parser.build(input);
        } finally {
            input.close();
        }
        Element root = doc.getRootElement();
        // Only the first results element is read, and get(0) throws if there is none.
        Element results = root.getChildElements("results").get(0);
        Elements sectors  = results.getChildElements("sector");
        // Flattens the tree in document order: each industry element under each sector element
        // becomes one Industry that carries its sector's name.
        for (int i = 0; i < sectors.size(); i++) {
            Element sector = sectors.get(i);
            String nodeSector = sector.getAttributeValue("name");
            Elements inds = sector.getChildElements("industry");
            for (int j = 0; j < inds.size(); j++) {
                Element industry = inds.get(j);
                String indId = industry.getAttributeValue("id");
                String indName = industry.getAttributeValue("name");
                industries.add(new Industry(nodeSector, indId, indName));
            }
        }
        return industries;
    }

    private static List<Company> fetchCompanies(Industry industry) throws IOException, ParsingException {
        List<Company> list = new ArrayList<Company>();
        // industry.id is placed between encoded quote marks as it stands.
        String url = "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20yahoo.finance.industry%20where%20id%3D%22"
                + industry.id + "%22&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys";
        InputStream input = new URL(url).openStream();
        final Element root;
        try {
            root = createBuilder().build(input).getRootElement();
        } finally {
            input.close();
        }
        Element results = root.getFirstChildElement("results");
        Elements elements = results.getChildElements("industry");
        // Every company found is tagged with the Industry passed in rather than with the name in
        // the XML.
        for (int i = 0; i < elements.size(); i++) {
            Element site = elements.get(i);
            String indName = site.getAttributeValue("name");
            Elements companies = site.getChildElements("company");
            for (int j = 0; j < companies.size(); j++) {
                Element company = companies.get(j);
                String symbol = company.getAttributeValue("symbol");
                String name = company.getAttributeValue("name");
                list.add(new Company(industry, name, symbol));
            }
        }
        return list;
    }

    private static List<Quote> fetchQuotes(Industry industry) throws IOException, ParsingException {
        List<Quote> list = new ArrayList<Quote>();
        // One nested query returns quotes for all companies in the industry. Each quote element
        // must have Name and MarketCapitalization children.
        String url = "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20yahoo.finance.quotes%20where%20symbol%20in%20(select%20company.symbol%20from%20yahoo.finance.industry%20where%20id%3D%22"
                + industry.id + "%22)&diagnostics=true&env=store%3A%2F%2Fdatatables.org%2Falltableswithkeys";
        InputStream input = new URL(url).openStream();
        final Element root;
        try {
            root = createBuilder().build(input).getRootElement();
        } finally {
            input.close();
        }
        Element results = root.getFirstChildElement("results");
        Elements sites = results.getChildElements("quote");
        for (int i = 0; i < sites.size(); i++) {
            Element site = sites.get(i);
            String symbol = site.getAttributeValue("symbol");
            String name = site.getFirstChildElement("Name").getValue();
            String marketCapitalization = site.getFirstChildElement("MarketCapitalization").getValue();
            list.add(new Quote(industry, name, symbol, marketCapitalization));
        }
        return list;
    }

    /**
     * Links a symbol to the Industry it was listed under, and the sector and industry columns are
     * read through this reference.
     */
    private static class Company {
        Industry industry;
        String name;
        String symbol;

        private Company(Industry industry, String name, String symbol) {
            this.industry = industry;
            this.name = name;
            this.symbol = symbol;
        }
    }

    /**
     * id goes into the fetchCompanies and fetchQuotes queries, while sector and name are what the
     * table displays.
     */
    private static class Industry {
        String sector;
        String id;
        String name;

        private Industry(String sector, String id, String name) {
            this.sector = sector;
            this.id = id;
            this.name = name;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("Industry");
            sb.append("{sector='").append(sector).append('\'');
            sb.append(", id='").append(id).append('\'');
            sb.append(", name='").append(name).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Built and printed only by main. marketCapitalization stays the raw text from the XML.
     */
    private static class Quote {
        Industry industry;
        String name;
        String symbol;
        String marketCapitalization;

        private Quote(Industry industry, String name, String symbol, String marketCapitalization) {
            this.industry = industry;
            this.name = name;
            this.symbol = symbol;
            this.marketCapitalization = marketCapitalization;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("Quote");
            sb.append("{industry=").append(industry);
            sb.append(", name='").append(name).append('\'');
            sb.append(", symbol='").append(symbol).append('\'');
            sb.append(", marketCapitalization='").append(marketCapitalization).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
