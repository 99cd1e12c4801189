/*
 * Downloads quote rows in CSV form from Yahoo Finance for a set of symbols, parses each row into a
 * Stock, and exposes the resulting list as table rows. The static properties array drives
 * everything: its tags form the request's field list, its order fixes which CSV field each value
 * is read from, and its labels and types become the column names and classes. One extra trailing
 * column holds a lookup URL per symbol. The constructor fills the stocks list once through
 * getStocks, and the column helpers are static so YahooIndustryBrowserTableModel can reuse them
 * with its own column offset.
 */
package com.daltevex.data.table;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ProgressMonitor;

import org.apache.commons.lang.text.StrTokenizer;

public class YahooFinanceTableModel extends AbstractTableModel {
    /**
     * Each constant pairs a display name with a symbol string, and getName and getSymbol return
     * them unchanged.
     */
    public enum Index {
        NDX("NASDAQ-100", "@^NDX"),
        IXIC("NASDAQ Composite", "@^IXIC"),
        DJA("Dow Jones Composite Average", "@^DJA"),
        DJI("Dow Jones Industrial Average", "@^DJI"),
        DJT("Dow Jones Transportation Average", "@^DJT"),
        DJU("Dow Jones Utility Average", "@^DJU"),
        MERV("MerVal", "@^MERV"),
        BVSP("Bovespa", "@^BVSP"),
        MXX("IPC", "@^MXX"),
        HSI("Hang Seng", "@^HSI"),
        NZ50("NZSE 50", "@^NZ50"),
        STI("Straits Times", "@^STI"),
        FCHI("CAC 40", "@^FCHI"),
        GDAXI("DAX", "@^GDAXI"),
        OMXSPI("Stockholm General", "@^OMXSPI"),
        FTSE("FTSE 100", "@^FTSE");
        ;

        private final String name;
        private final String symbol;

        Index(String name, String symbol) {
            this.name = name;
            this.symbol = symbol;
        }

        public String getName() {
            return name;
        }

        public String getSymbol() {
            return symbol;
        }
    }

    /**
     * Holds the rows in download order. The constructor replaces the list wholesale, and
     * getValueAt indexes it directly by row.
     */
    List<Stock> stocks = new ArrayList<Stock>();

    /**
     * Creates a data model from Yahoo Finance for the specified symbols
     * @param symbols  the symbols to load
     * @param monitor  if specified, a progress monitor to show the progress of the download
     * @throws IOException if the download fails
     */
    public YahooFinanceTableModel(String[] symbols, ProgressMonitor monitor) throws IOException {
        super();
        // The whole download runs synchronously, so construction blocks until getStocks returns;
        // if getStocks throws an IOException, no model is created.
        stocks = getStocks(symbols, monitor);
    }

    /**
     * Load data from Yahoo Finance
     * @param symbols  the symbols to load
     * @param monitor  if specified, a progress monitor to show the progress of the download
     * @throws IOException if the download fails
     */
    protected static List<Stock> getStocks(String[] symbols, ProgressMonitor monitor) throws IOException {
        // More than 199 symbols are rejected before any network access, and the limit applies to
        // the whole array rather than to one request.
        if (symbols.length > 199) {
            throw new IllegalStateException("Number of symbols too high");
        }
        List<Stock> list = new ArrayList<Stock>();
        // An empty array skips every request and returns an empty list without touching the
        // monitor.
        if (symbols.length > 0) {
            // n only sets the monitor's maximum. Progress is later set to offset, which grows by
            // batchSize per request, so the bar moves 50 out of 500 per response.
            int n = 500;
            int batchSize = 50;

            if (monitor != null) {
                monitor.setMaximum(n);
                monitor.setProgress(1);
            }
            try {
                // Joins the symbols with commas, so {"A","B"} becomes A,B. The same joined list is
                // sent in every request and is also shown as the monitor's note.
                StringBuffer s = new StringBuffer();
                for (int i = 0; i < symbols.length; i++) {
                    String symbol = symbols[i];
                    s.append(symbol);
                    if (i < symbols.length - 1) {
                        s.append(",");
                    }
                }
                if (monitor != null) {
                    monitor.setNote(s.toString());
                }
                BufferedReader reader;
                // k is the fixed step added to offset after each response is fully read.
                final int k = batchSize;

                int offset = 0;
                boolean hasNextBatch = false;
                // Records symbols already added, so a row repeated in a later response is dropped
                // instead of producing a second table row.
                Set<String> symbolSet = new HashSet<String>();
                // Each pass requests the same symbol list with h set to the current offset and
                // appends any new stocks. It repeats only while hasNextBatch is true and the
                // monitor, if any, is not cancelled.
                do {
                    // Reset on every pass, so a response that adds no new symbol ends the loop.
                    hasNextBatch = false;
                    // The field list is every property's tag concatenated in array order, starting
                    // s0x0n0j1. This is why CSV field i is parsed as properties[i].
                    StringBuffer props = new StringBuffer();
                    for (QuoteProperty property : properties) {
                        props.append(property.tag);
                    }
                    String request = "http://download.finance.yahoo.com/d/quotes.csv?s=" + s + "&" + "f=" + props.toString() + "&e=.csv" + 
                            "&h=" + offset;
                    URL url = new URL(request);
                    reader = new BufferedReader(new InputStreamReader(url.openStream()));
                    try {
                        // isError is true only while the first line is being read. An empty first
                        // line forces hasNextBatch to false, while empty lines after that are
                        // simply skipped.
                        boolean isError = true;
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            if (line.trim().length() > 0) {
                                try {
                                    // A parse failure throws before symbolSet is touched, so an
                                    // unparseable row never counts as a collected symbol.
                                    Stock stock = new Stock(line);
                                    if (!symbolSet.contains(stock.getSymbol())) {
                                        symbolSet.add(stock.getSymbol());
                                        list.add(stock);
                                        // Another request is wanted while fewer distinct symbols
                                        // have been collected than were requested. For example,
                                        // with 3 symbols requested and 2 collected, this row
                                        // leaves hasNextBatch true.
                                        hasNextBatch = symbolSet.size() < symbols.length;
                                    }
                                } catch (RuntimeException e) {
                                    // A row that fails to parse is printed and skipped, so one
                                    // malformed row does not abort the rest of the response.
                                    e.printStackTrace();
                                }
                            } else {
                                if (isError) {
                                    hasNextBatch = false;
                                }
                            }
                            isError = false;
                        }
                        // offset advances only after the whole response has been read. If readLine
                        // throws, the finally still closes the reader and the IOException leaves
                        // getStocks.
                        offset += k;
                    } finally {
                        reader.close();
                    }
                    if (monitor != null) {
                        monitor.setProgress(offset);
                    }
                } while (hasNextBatch  && (monitor == null || !monitor.isCanceled()));

            } finally {
                if (monitor != null) {
                    monitor.setProgress(monitor.getMaximum());
                }
            }
        }
        return list;
    }


    public int getRowCount() {
        return stocks.size();
    }

    /**
     * Every property plus the trailing lookup column.
     */
    public int getColumnCount() {
        return getColumnCount2();
    }

    /**
     * Kept static so the industry model can size its columns without an instance. With the 44
     * entries in properties, this returns 45.
     */
    protected static int getColumnCount2() {
        return properties.length + 1;
    }

    public Object getValueAt(int row, int column) {
        Stock stock = stocks.get(row);
        return getValue(column, stock);
    }

    /**
     * Columns below properties.length come straight from the parsed row. Column 44, equal to
     * properties.length, yields a quote page URL built from the symbol, and any higher column
     * yields null.
     */
    protected static Object getValue(int column, Stock stock) {
        if (column < properties.length) {
            return stock.getValue(column);
        }

        switch (column - properties.length) {
            case 0:
                try {
                    return new URL("http://finance.yahoo.com/q?s=" + stock.getSymbol());
                } catch (MalformedURLException e) {
                    // A malformed URL is printed and gives a null cell, so the table does not fail
                    // on that row.
                    e.printStackTrace();
                    return null;
                }
            default:
                return null;
        }
    }

    @Override
    public Class getColumnClass(int column) {
        return columnClass(column);
    }

    /**
     * Follows the same layout as getValue, so each cell's value fits its declared class: String or
     * Double per property, URL for column 44, and null beyond that.
     */
    static Class columnClass(int column) {
        if (column < properties.length) {
            return properties[column].type;
        }

        switch (column - properties.length) {
            case 0:
                return URL.class;
            default:
                return null;
        }
    }

    @Override
    public String getColumnName(int column) {
        return columnName(column);
    }

    /**
     * Uses the same layout again: the property label, then the fixed lookup title for column 44,
     * then null.
     */
    static String columnName(int column) {
        if (column < properties.length) {
            return properties[column].label;
        }

        switch (column - properties.length) {
            case 0:
                return "Yahoo Finance Lookup";
            default:
                return null;
        }
    }

    /**
     * Order matters. Index i is both the CSV field position in each response and the table column
     * number, and index 0 must stay the String symbol because Stock.getSymbol reads values[0].
     * type decides whether Stock keeps the raw text or parses a Double.
     */
    private static QuoteProperty[] properties = {
            new QuoteProperty("Symbol", "Symbol", "s0", String.class),
            new QuoteProperty("StockExchange", "Stock Exchange", "x0", String.class),
            new QuoteProperty("Name", "Name", "n0", String.class),

            new QuoteProperty("MarketCapitalization", "Market Capitalization", "j1", Double.class),
            new QuoteProperty("PercentChangeFromFiftydayMovingAverage", "Percent Change From 50-day Moving Average", "m8", Double.class),
            new QuoteProperty("PercentChangeFromTwoHundreddayMovingAverage", "Percent Change From 200-day Moving Average", "m6", Double.class),
            new QuoteProperty("ChangeInPercent", "Change In Percent", "p2", Double.class),
            new QuoteProperty("ChangeInPercentFromYearHigh", "Change In Percent From Year High", "k5", Double.class),
            new QuoteProperty("PercentChangeFromYearLow", "Percent Change From Year Low", "j6", Double.class),

            new QuoteProperty("AnnualizedGain", "Annualized Gain", "g3", Double.class),
            new QuoteProperty("AverageDailyVolume", "Average Daily Volume", "a2", Double.class),
            new QuoteProperty("BookValuePerShare", "Book Value Per Share", "b4", Double.class),
            new QuoteProperty("Change", "Change", "c1", Double.class),
            new QuoteProperty("ChangeFromFiftydayMovingAverage", "Change From 50-day Moving Average", "m7", Double.class),
            new QuoteProperty("ChangeFromTwoHundreddayMovingAverage", "Change From 200-day Moving Average", "m5", Double.class),
            new QuoteProperty("ChangeFromYearHigh", "Change From Year High", "k4", Double.class),
            new QuoteProperty("ChangeFromYearLow", "Change From Year Low", "j5", Double.class),
            new QuoteProperty("Commission", "Commission", "c3", String.class),
            new QuoteProperty("Currency", "Currency", "c4", String.class),
            new QuoteProperty("DaysHigh", "Days High", "h0", Double.class),
            new QuoteProperty("DaysLow", "Days Low", "g0", Double.class),
            new QuoteProperty("TrailingAnnualDividendYield", "Trailing Annual Dividend Yield", "d0", Double.class),
            new QuoteProperty("TrailingAnnualDividendYieldInPercent", "Trailing Annual Dividend Yield In Percent", "y0", Double.class),
            new QuoteProperty("DilutedEPS", "Diluted EPS", "e0", Double.class),
            new QuoteProperty("EBITDA", "EBITDA", "j4", Double.class),
            new QuoteProperty("EPSEstimateCurrentYear", "EPS Estimate Current Year", "e7", Double.class),
            new QuoteProperty("EPSEstimateNextQuarter", "EPS Estimate Next Quarter", "e9", Double.class),
            new QuoteProperty("EPSEstimateNextYear", "EPS Estimate Next Year", "e8", Double.class),
            new QuoteProperty("FiftydayMovingAverage", "50-day Moving Average", "m3", Double.class),
            new QuoteProperty("HoldingsGain", "Holdings Gain", "g4", Double.class),
            new QuoteProperty("OneyrTargetPrice", "Oneyr Target Price", "t8", Double.class),
            new QuoteProperty("PEGRatio", "PEG Ratio", "r5", Double.class),
            new QuoteProperty("PERatio", "PE Ratio", "r0", Double.class),
            new QuoteProperty("PreviousClose", "Previous Close", "p0", Double.class),
            new QuoteProperty("PriceBook", "Price Book", "p6", Double.class),
            new QuoteProperty("PriceEPSEstimateCurrentYear", "Price EPS Estimate Current Year", "r6", Double.class),
            new QuoteProperty("PriceEPSEstimateNextYear", "Price EPS Estimate Next Year", "r7", Double.class),
            new QuoteProperty("PriceSales", "Price Sales", "p5", Double.class),
            new QuoteProperty("Revenue", "Revenue", "s6", Double.class),
            new QuoteProperty("ShortRatio", "Short Ratio", "s7", Double.class),
            new QuoteProperty("TwoHundreddayMovingAverage", "200-day Moving Average", "m4", Double.class),
            new QuoteProperty("Volume", "Volume", "v0", Double.class),
            new QuoteProperty("YearHigh", "Year High", "k0", Double.class),
            new QuoteProperty("YearLow", "Year Low", "j0", Double.class),
    };

    /**
     * Describes one requested field: tag goes into the request, label becomes the column name, and
     * type is both the column class and the parsing choice.
     */
    static class QuoteProperty {
        String key;
        String label;
        String tag;
        Class type;

        private QuoteProperty(String key, String label, String tag, Class type) {
            this.key = key;
            this.label = label;
            this.tag = tag;
            this.type = type;
        }

        @Override
        public String toString() {
            // Appears in Stock's parse error message, where it identifies the failing field by tag
            // and class.
            final StringBuilder sb = new StringBuilder();
            sb.append("QuoteProperty");
            sb.append("{tag='").append(tag).append('\'');
            sb.append(", cl=").append(type);
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Holds one parsed CSV row, where values[i] is the value for properties[i], so the array
     * length always equals properties.length.
     */
    protected static class Stock {
        private Object[] values = new Object[properties.length];

        private Stock(final String line) {
            // The CSV tokenizer keeps a quoted field, such as a name containing a comma, as one
            // token, so field positions stay aligned with properties.
            final StrTokenizer csvTokenizer = StrTokenizer.getCSVInstance(line);
            final String[] strings = csvTokenizer.getTokenArray();

            // Only the first properties.length tokens are read, and any extra tokens are ignored.
            for (int i = 0; i < properties.length; i++) {
                QuoteProperty property = properties[i];
                try {
                    if (property.type == Double.class) {
                        values[i] = parseNumber(strings[i]);
                    } else {
                        values[i] = strings[i];
                    }
                } catch (Exception e) {
                    // Wraps any conversion failure in an IllegalArgumentException that names the
                    // value, the property and the symbol. getStocks catches it as a
                    // RuntimeException and skips the row.
                    final String symbol = (String) values[0];
                    throw new IllegalArgumentException("Invalid value " + strings[i] + " for " + property + " of symbol " + symbol, e);
                }
            }
        }

        public String getSymbol() {
            // Relies on properties[0] being the String symbol column.
            return (String) values[0];
        }
        
        
        public Object getValue(int i) {
            return values[i];
        }

        /**
         * Null, empty, "N/A" and "-" become null, so Double columns can hold nulls. A trailing
         * non-digit is treated as a unit suffix: "1.5K" gives 1500.0, "2.3M" gives 2300000.0, "4B"
         * gives 4.0E9, and "12.5%" gives 12.5 with the percent sign dropped.
         */
        private static Double parseNumber(String s) throws NumberFormatException {
            if (s != null && s.length() > 0 && !s.equals("N/A") && !s.equals("-")) {
                // Trimming first keeps trailing spaces from hiding the suffix character.
                s = s.trim();
                char c = s.charAt(s.length() - 1);
                if (Character.isDigit(c)) {
                    return Double.parseDouble(s);
                } else {
                    double value = Double.parseDouble(s.substring(0, s.length() - 1));
                    switch (c) {
                        case 'K':
                            value *= 1000;
                            break;
                        case 'M':
                            value = value * 1000 * 1000;
                            break;
                        case 'B':
                            value = value * 1000 * 1000 * 1000;
                            break;
                        case '%':
                            break;
                        default:
                            // An unknown suffix is reported on standard error and the number is
                            // returned unscaled, so "7X" gives 7.0.
                            System.err.println("Unknown unit " + c);
                    }
                    return value;
                }
            } else {
                return null;
            }
        }
    }
}
