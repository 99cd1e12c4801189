// Stand-in, written for this project, for Google's ClientLogin sign-in and Spreadsheets feeds (see the class comment).
package stubs.google;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.lang.text.StrTokenizer;

/**
 * Stands in for Google's ClientLogin sign-in (https://www.google.com/accounts/ClientLogin) and for the Google
 * Spreadsheets feeds (https://spreadsheets.google.com/feeds/...: the list of spreadsheets, their worksheets and cells,
 * Atom XML as the gdata client reads it), serving one spreadsheet with one worksheet per CSV file given, titled by the
 * file's name without ".csv". It is the HTTP and the HTTPS proxy (http.proxyHost/http.proxyPort and
 * https.proxyHost/https.proxyPort): plain requests arrive with absolute URIs (the feeds refuse them), HTTPS ones as
 * CONNECT, after which it speaks TLS on the tunnel itself with the key of the keystore it is given (stubs/google/google.jks, password
 * "changeit", for www.google.com and spreadsheets.google.com), which the client trusts through javax.net.ssl.trustStore.
 * The sign-in accepts the user and password the stand-in is started with and hands out a token that the feeds require.
 * Run: {@code java stubs.google.GoogleStub PORT KEYSTORE USER PASSWORD FILE.csv...}
 */
public class GoogleStub {
    private static final String FEEDS = "https://spreadsheets.google.com/feeds/";
    private static final String GS = "http://schemas.google.com/spreadsheets/2006";

    private final ServerSocket serverSocket;
    private final SSLSocketFactory sslSocketFactory;
    private final String user;
    private final String password;
    private final String token = UUID.randomUUID().toString();
    private final List<String> titles = new ArrayList<String>();
    private final List<String> updated = new ArrayList<String>();
    private final List<List<String[]>> sheets = new ArrayList<List<String[]>>();

    /**
     * Reads the CSV files and starts serving.
     * @param port     port to listen on (on the loopback address), 0 for any free port
     * @param keystore JKS keystore with the key for the TLS connections, password "changeit"
     * @param user     the user that may sign in
     * @param password his password
     * @param files    CSV files, one spreadsheet each
     */
    public GoogleStub(final int port, final File keystore, final String user, final String password, final File... files)
            throws IOException, GeneralSecurityException {
        this.user = user;
        this.password = password;
        final KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream input = new FileInputStream(keystore)) {
            keyStore.load(input, "changeit".toCharArray());
        }
        final KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagerFactory.init(keyStore, "changeit".toCharArray());
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagerFactory.getKeyManagers(), null, null);
        sslSocketFactory = context.getSocketFactory();
        for (File file : files) {
            titles.add(file.getName().replaceFirst("\\.csv$", ""));
            updated.add(Instant.ofEpochSecond(file.lastModified() / 1000).toString());
            final List<String[]> rows = new ArrayList<String[]>();
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                rows.add(StrTokenizer.getCSVInstance(line).getTokenArray());
            }
            sheets.add(rows);
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    final Socket socket = serverSocket.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "GoogleStub").start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /** Answers one request, or, after a CONNECT, one request on the TLS tunnel */
    private void serve(final Socket socket) {
        try (Socket plain = socket) {
            String[] request = readLine(plain.getInputStream()).split(" ");
            Map<String, String> headers = readHeaders(plain.getInputStream());
            if (request[0].equals("CONNECT")) {
                plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                plain.getOutputStream().flush();
                final String host = request[1].replaceFirst(":\\d+$", "");
                final SSLSocket tunnel = (SSLSocket) sslSocketFactory.createSocket(plain, host, plain.getPort(), false);
                tunnel.setUseClientMode(false);
                request = readLine(tunnel.getInputStream()).split(" ");
                request[1] = "https://" + host + request[1];
                headers = readHeaders(tunnel.getInputStream());
                answer(request, headers, tunnel.getInputStream(), tunnel.getOutputStream());
            } else {
                answer(request, headers, plain.getInputStream(), plain.getOutputStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void answer(final String[] request, final Map<String, String> headers, final InputStream input, final OutputStream output) throws IOException {
        // The query string is cut off before matching, so parameters such as min-row or max-col on
        // the cells feed are ignored and every non-empty cell is returned, whereas the service
        // filters the cells by them.
        final String address = request[1].replaceFirst("^https?://", "").replaceFirst("\\?.*", "");
        if (request[0].equals("POST") && address.equals("www.google.com/accounts/ClientLogin")) {
            final byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
            for (int read = 0; read < body.length; ) {
                read += Math.max(0, input.read(body, read, body.length - read));
            }
            final Map<String, String> form = new HashMap<String, String>();
            for (String parameter : new String(body, StandardCharsets.US_ASCII).split("&")) {
                final String[] pair = parameter.split("=", 2);
                form.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
            }
            if (user.equals(form.get("Email")) && password.equals(form.get("Passwd"))) {
                // The same random token is handed out as SID, LSID and Auth, whereas the real
                // sign-in returns three different values.
                send(output, "200 OK", "text/plain", "SID=" + token + "\nLSID=" + token + "\nAuth=" + token + "\n");
            } else {
                send(output, "403 Forbidden", "text/plain", "Error=BadAuthentication\n");
            }
        } else if (!address.startsWith("spreadsheets.google.com/feeds/")) {
            // Requests for any other host are answered 404 and not forwarded, as a real proxy
            // would do.
            send(output, "404 Not Found", "text/plain", "Not Found");
        } else if (!request[1].startsWith("https://")) {
            send(output, "403 Forbidden", "text/plain", "SSL is required");
        } else if (!("GoogleLogin auth=" + token).equals(headers.get("authorization"))) {
            send(output, "401 Unauthorized", "text/html", "<HTML><BODY>Token invalid</BODY></HTML>");
        } else {
            final String[] path = address.substring("spreadsheets.google.com/feeds/".length()).split("/");
            final int sheet = path.length > 1 && path[1].matches("sheet\\d+") ? Integer.parseInt(path[1].substring(5)) : -1;
            final boolean known = sheet >= 0 && sheet < titles.size();
            String xml = null;
            if (address.endsWith("feeds/spreadsheets/private/full")) {
                final StringBuilder entries = new StringBuilder();
                for (int i = 0; i < titles.size(); i++) {
                    entries.append(spreadsheetEntry(i));
                }
                xml = feed(FEEDS + "spreadsheets/private/full", "Available Spreadsheets", "spreadsheet", entries.toString());
            } else if (known && path[0].equals("worksheets") && path.length == 4) {
                xml = feed(FEEDS + "worksheets/" + path[1] + "/private/full", titles.get(sheet), "worksheet", worksheetEntry(sheet, ""));
            } else if (known && path[0].equals("worksheets") && path.length == 5 && path[4].matches("od6|default")) {
                xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + worksheetEntry(sheet, " xmlns=\"http://www.w3.org/2005/Atom\" xmlns:gs=\"" + GS + "\"");
            } else if (known && path[0].equals("cells") && path.length == 5 && path[2].equals("od6")) {
                xml = feed(FEEDS + "cells/" + path[1] + "/od6/private/full", "Sheet1", "cell", cellEntries(sheet));
            }
            // The list feed that each worksheet entry links to is not served and ends here as 404,
            // whereas the service returns the worksheet's rows there.
            if (xml == null) {
                send(output, "404 Not Found", "text/plain", "Not Found");
            } else {
                send(output, "200 OK", "application/atom+xml", xml);
            }
        }
    }

    private String key(final int sheet) {
        return "sheet" + sheet;
    }

    private String entry(final int sheet, final String namespaces, final String id, final String kind, final String title) {
        return "<entry" + namespaces + "><id>" + FEEDS + id + "</id><updated>" + updated.get(sheet) + "</updated><category scheme=\"" + GS
                + "\" term=\"" + GS + "#" + kind + "\"/><title type=\"text\">" + escape(title) + "</title>";
    }

    /** The link to the given feed, and the feed as out-of-line content as protocol version 3 has it */
    private String link(final String rel, final String id, final boolean content) {
        return (content ? "<content type=\"application/atom+xml;type=feed\" src=\"" + FEEDS + id + "\"/>" : "")
                + "<link rel=\"" + rel + "\" type=\"application/atom+xml\" href=\"" + FEEDS + id + "\"/>";
    }

    private String spreadsheetEntry(final int sheet) {
        final String id = "spreadsheets/private/full/" + key(sheet);
        return entry(sheet, "", id, "spreadsheet", titles.get(sheet)) + link(GS + "#worksheetsfeed", "worksheets/" + key(sheet) + "/private/full", true)
                + link("self", id, false) + "</entry>";
    }

    private String worksheetEntry(final int sheet, final String namespaces) {
        final String id = "worksheets/" + key(sheet) + "/private/full/od6";
        int columns = 0;
        for (String[] row : sheets.get(sheet)) {
            columns = Math.max(columns, row.length);
        }
        return entry(sheet, namespaces, id, "worksheet", "Sheet1") + link(GS + "#listfeed", "list/" + key(sheet) + "/od6/private/full", true)
                + link(GS + "#cellsfeed", "cells/" + key(sheet) + "/od6/private/full", false)
                + link("self", id, false) + "<gs:rowCount>" + sheets.get(sheet).size() + "</gs:rowCount><gs:colCount>" + columns + "</gs:colCount></entry>";
    }

    private String cellEntries(final int sheet) {
        final StringBuilder entries = new StringBuilder();
        final List<String[]> rows = sheets.get(sheet);
        for (int row = 0; row < rows.size(); row++) {
            for (int column = 0; column < rows.get(row).length; column++) {
                final String value = rows.get(row)[column];
                if (value.length() > 0) {
                    String numericValue = "";
                    try {
                        numericValue = " numericValue=\"" + Double.parseDouble(value) + "\"";
                    } catch (NumberFormatException e) {
                        // text
                    }
                    final String cell = "R" + (row + 1) + "C" + (column + 1);
                    entries.append(entry(sheet, "", "cells/" + key(sheet) + "/od6/private/full/" + cell, "cell", (char) ('A' + column) + "" + (row + 1)))
                            .append("<content type=\"text\">").append(escape(value)).append("</content>")
                            .append(link("self", "cells/" + key(sheet) + "/od6/private/full/" + cell, false))
                            .append("<gs:cell row=\"").append(row + 1).append("\" col=\"").append(column + 1).append("\" inputValue=\"")
                            .append(escape(value)).append('"').append(numericValue).append('>').append(escape(value)).append("</gs:cell></entry>");
                }
            }
        }
        return entries.toString();
    }

    private static String feed(final String id, final String title, final String kind, final String entries) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:openSearch=\"http://a9.com/-/spec/opensearchrss/1.0/\" xmlns:gs=\""
                + GS + "\"><id>" + id + "</id><updated>" + Instant.ofEpochSecond(System.currentTimeMillis() / 1000) + "</updated><category scheme=\""
                + GS + "\" term=\"" + GS + "#" + kind + "\"/><title type=\"text\">" + escape(title) + "</title>" + entries + "</feed>";
    }

    private static String escape(final String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String readLine(final InputStream input) throws IOException {
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = input.read(); c >= 0 && c != '\n'; c = input.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    /** @return the headers, by their names in lower case */
    private static Map<String, String> readHeaders(final InputStream input) throws IOException {
        final Map<String, String> headers = new HashMap<String, String>();
        for (String line = readLine(input); line.length() > 0; line = readLine(input)) {
            final int colon = line.indexOf(':');
            headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        return headers;
    }

    private static void send(final OutputStream output, final String status, final String contentType, final String body) throws IOException {
        final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Each connection gets a single answer with Connection: close, and serve reads no second
        // request, whereas the service can take further requests on a kept-open connection.
        output.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + contentType + "; charset=UTF-8\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        output.write(bytes);
        output.flush();
    }

    public static void main(final String[] args) throws IOException, GeneralSecurityException {
        final File[] files = new File[args.length - 4];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(args[i + 4]);
        }
        final GoogleStub stub = new GoogleStub(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3], files);
        System.err.println("Google stand-in on port " + stub.getPort() + " for " + args[2] + ", serving " + stub.titles);
    }
}
