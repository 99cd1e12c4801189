// Stand-in, written for this project, for Yahoo Finance's quotes.csv and the YQL finance tables (see the class comment).
package stubs.yahoo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for Yahoo Finance's quote download (http://download.finance.yahoo.com/d/quotes.csv) and for the YQL
 * tables yahoo.finance.sectors, yahoo.finance.industry and yahoo.finance.quotes (http://query.yahooapis.com/v1/public/yql),
 * both long gone. It is reached as the HTTP proxy (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT), so requests
 * arrive with absolute URIs, and it answers them from a data file of tab-separated lines:
 * <pre>
 * sector   NAME
 * industry ID  NAME                                  (in the sector above)
 * company  SYMBOL  NAME  TAG=VALUE  TAG=VALUE ...   (in the industry above; TAG as in quotes.csv's f=, e.g. j1=12.5B)
 * </pre>
 * quotes.csv answers one CSV line per symbol asked, with the tags of f= in the order asked (s0 = s); a value the file
 * does not give, and every value but the symbol of an unknown symbol, is N/A. Run: {@code java stubs.yahoo.YahooStub PORT FILE}.
 */
public class YahooStub {
    private static final Pattern TAG = Pattern.compile("[a-z]\\d*");
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]*)\"");
    private static final Pattern NUMBER = Pattern.compile("[-+]?[0-9.]+[KMB]?");
    /** Element names of yahoo.finance.quotes for the tags it answers */
    private static final String[][] QUOTE_ELEMENTS = {{"s", "Symbol"}, {"n", "Name"}, {"x", "StockExchange"},
            {"j1", "MarketCapitalization"}, {"l1", "LastTradePriceOnly"}, {"c1", "Change"}, {"p2", "ChangeinPercent"},
            {"v", "Volume"}, {"r", "PERatio"}};

    private final Map<String, List<String>> sectors = new LinkedHashMap<String, List<String>>();
    private final Map<String, String> industryNames = new HashMap<String, String>();
    private final Map<String, List<String>> industrySymbols = new HashMap<String, List<String>>();
    private final Map<String, Map<String, String>> quotes = new HashMap<String, Map<String, String>>();
    private final HttpServer server;

    /**
     * Reads the data file and starts serving.
     * @param port port to listen on (on the loopback address), 0 for any free port
     * @param file the data file
     */
    public YahooStub(final int port, final File file) throws IOException {
        List<String> industries = null;
        List<String> symbols = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            final String[] fields = line.split("\t");
            if (fields[0].equals("sector")) {
                industries = new ArrayList<String>();
                sectors.put(fields[1], industries);
            } else if (fields[0].equals("industry")) {
                industries.add(fields[1]);
                industryNames.put(fields[1], fields[2]);
                symbols = new ArrayList<String>();
                industrySymbols.put(fields[1], symbols);
            } else if (fields[0].equals("company")) {
                symbols.add(fields[1]);
                final Map<String, String> values = new HashMap<String, String>();
                values.put("s", fields[1]);
                values.put("n", fields[2]);
                for (int i = 3; i < fields.length; i++) {
                    final int equals = fields[i].indexOf('=');
                    values.put(tag(fields[i].substring(0, equals)), fields[i].substring(equals + 1));
                }
                quotes.put(fields[1], values);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A quotes.csv tag with its "0" suffix dropped: s0 is s */
    private static String tag(final String tag) {
        return tag.endsWith("0") && tag.length() == 2 ? tag.substring(0, 1) : tag;
    }

    private void answer(final HttpExchange exchange) throws IOException {
        final URI uri = exchange.getRequestURI();
        final Map<String, String> parameters = new HashMap<String, String>();
        if (uri.getRawQuery() != null) {
            for (String parameter : uri.getRawQuery().split("&")) {
                final int equals = parameter.indexOf('=');
                if (equals > 0) {
                    parameters.put(parameter.substring(0, equals), decode(parameter.substring(equals + 1)));
                }
            }
        }
        final String address = uri.getHost() + uri.getPath();
        if (address.equals("download.finance.yahoo.com/d/quotes.csv") && parameters.containsKey("s")) {
            send(exchange, 200, "application/octet-stream", quotesCsv(parameters.get("s"), parameters.get("f")));
        } else if (address.equals("query.yahooapis.com/v1/public/yql") && parameters.containsKey("q")) {
            final String results = yql(parameters.get("q"));
            if (results == null) {
                send(exchange, 400, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<error xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:lang=\"en-US\"><description>Query syntax error(s) [line 1:0]</description></error>");
            } else {
                // The root element carries only yahoo:count and yahoo:lang. The real YQL response
                // also gave a yahoo:created timestamp and could add diagnostics.
                send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<query xmlns:yahoo=\"http://www.yahooapis.com/v1/base.rng\" yahoo:count=\""
                        + (results.length() - results.replace("\n", "").length()) + "\" yahoo:lang=\"en-US\"><results>" + results.replace("\n", "") + "</results></query>");
            }
        } else {
            send(exchange, 404, "text/plain", "Not Found: " + uri);
        }
    }

    private String quotesCsv(final String symbols, final String tags) {
        final StringBuilder csv = new StringBuilder();
        final Matcher matcher = TAG.matcher(tags == null ? "sl1d1t1c1ohgv" : tags);
        final List<String> tagList = new ArrayList<String>();
        while (matcher.find()) {
            tagList.add(tag(matcher.group()));
        }
        for (String symbol : symbols.split("[,+ ]")) {
            final Map<String, String> values = quotes.get(symbol);
            for (int i = 0; i < tagList.size(); i++) {
                final String value = tagList.get(i).equals("s") ? symbol : values == null ? null : values.get(tagList.get(i));
                csv.append(i > 0 ? "," : "").append(value == null ? "N/A"
                        : NUMBER.matcher(value).matches() ? value : '"' + value.replace("\"", "\"\"") + '"');
            }
            csv.append("\r\n");
        }
        return csv.toString();
    }

    /**
     * @return the result elements, one a line, for a YQL query on the sectors, an industry or the quotes, or null
     */
    private String yql(final String query) {
        final List<String> quoted = new ArrayList<String>();
        final Matcher matcher = QUOTED.matcher(query);
        while (matcher.find()) {
            quoted.add(matcher.group(1));
        }
        final StringBuilder results = new StringBuilder();
        // Only queries shaped like `select * from` one of these three tables are recognised,
        // matched as text against these patterns. The real YQL parsed its query language and also
        // accepted column lists such as `select Name`.
        if (query.matches("(?i)select \\* from yahoo\\.finance\\.sectors( where name\\s*(=|in).*)?")) {
            for (Map.Entry<String, List<String>> sector : sectors.entrySet()) {
                if (quoted.isEmpty() || quoted.contains(sector.getKey())) {
                    results.append("<sector name=\"").append(escape(sector.getKey())).append("\">");
                    for (String id : sector.getValue()) {
                        results.append("<industry id=\"").append(id).append("\" name=\"").append(escape(industryNames.get(id))).append("\"/>");
                    }
                    results.append("</sector>\n");
                }
            }
        } else if (query.matches("(?i)select \\* from yahoo\\.finance\\.industry where id\\s*(=|in).*")) {
            for (String id : quoted) {
                results.append("<industry id=\"").append(escape(id)).append("\" name=\"").append(escape(industryNames.containsKey(id) ? industryNames.get(id) : "")).append("\">");
                if (industrySymbols.containsKey(id)) {
                    for (String symbol : industrySymbols.get(id)) {
                        results.append("<company name=\"").append(escape(quotes.get(symbol).get("n"))).append("\" symbol=\"").append(escape(symbol)).append("\"/>");
                    }
                }
                results.append("</industry>\n");
            }
        } else if (query.matches("(?i)select \\* from yahoo\\.finance\\.quotes where symbol\\s*(=|in).*")) {
            final List<String> symbols = new ArrayList<String>();
            for (String name : quoted) {
                // A nested select on yahoo.finance.industry is not run. Every quoted string in the
                // query is taken as an industry id, and that industry's symbols are listed from
                // the data file. The real YQL evaluated the sub-select.
                if (!query.contains("from yahoo.finance.industry")) {
                    symbols.add(name);
                } else if (industrySymbols.containsKey(name)) {
                    symbols.addAll(industrySymbols.get(name));
                }
            }
            for (String symbol : symbols) {
                results.append("<quote symbol=\"").append(escape(symbol)).append("\">");
                // Each quote gets just these nine elements. The real yahoo.finance.quotes table
                // returned many more per symbol, such as Ask and Bid.
                for (String[] element : QUOTE_ELEMENTS) {
                    final String value = element[0].equals("s") ? symbol : quotes.containsKey(symbol) ? quotes.get(symbol).get(element[0]) : null;
                    results.append(value == null ? "<" + element[1] + "/>" : "<" + element[1] + ">" + escape(value) + "</" + element[1] + ">");
                }
                results.append("</quote>\n");
            }
        } else {
            return null;
        }
        return results.toString();
    }

    private static String escape(final String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String decode(final String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(final HttpExchange exchange, final int status, final String contentType, final String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        final OutputStream output = exchange.getResponseBody();
        output.write(bytes);
        output.close();
    }

    public static void main(final String[] args) throws IOException {
        final YahooStub stub = new YahooStub(Integer.parseInt(args[0]), new File(args[1]));
        System.err.println("Yahoo stand-in on port " + stub.getPort() + ", answering from " + args[1]);
    }
}
