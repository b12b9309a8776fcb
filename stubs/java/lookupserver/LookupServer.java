/*
 * Stand-in for the number lookup server behind R.string.url and R.string.url_ip, which can't be
 * had here: plain Java on the JDK alone, answering from its own small data file
 * (lookupserver/lookup-data.tsv).
 *
 * POST search and ContactDetail (form: pragma = number, offshore = lower-case alpha-3 country):
 * a number starting with + or 00 takes its country from its own ISD code, else from offshore; the
 * ISD code and a trunk 0 are stripped and the longest prefix in that country's rows answers with
 * 200 and {"result":[{"operator_state","operator_name","country_name","alpha2"}]}, or 200 with an
 * empty result when none matches. An empty number or an unknown country gets 201.
 * POST get_country.php (action=ip): the caller's address in the data's address ranges gives
 * {"result":[{"country_code":...}]}.
 *
 * Start: java -cp target/classes lookupserver.LookupServer [port], by default on 127.0.0.1:8765.
 */
package lookupserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LookupServer {

    public static final int DEFAULT_PORT = 8765;

    static class Country {
        String alpha3, isd, name, alpha2;
        List<String[]> prefixes = new ArrayList<>();
    }

    final Map<String, Country> countries = new HashMap<>();
    final List<String[]> ipRanges = new ArrayList<>();
    private HttpServer server;

    public LookupServer() throws IOException {
        InputStream in = LookupServer.class.getResourceAsStream("/lookupserver/lookup-data.tsv");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line; (line = reader.readLine()) != null; ) {
            String[] f = line.split("\t");
            if (f[0].equals("country")) {
                Country c = new Country();
                c.alpha3 = f[1];
                c.isd = f[2];
                c.name = f[3];
                c.alpha2 = f[4];
                countries.put(c.alpha3, c);
            } else if (f[0].equals("prefix")) {
                countries.get(f[1]).prefixes.add(new String[]{f[2], f[3], f[4]});
            } else if (f[0].equals("ip")) {
                ipRanges.add(new String[]{f[1], f[2], f[3]});
            }
        }
        reader.close();
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        HttpHandler numbers = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = readForm(exchange);
                String[] answer = lookup(form.get("pragma"), form.get("offshore"));
                if (answer == null) {
                    reply(exchange, 201, "{\"result\":[]}");
                } else if (answer.length == 0) {
                    reply(exchange, 200, "{\"result\":[]}");
                } else {
                    reply(exchange, 200, "{\"result\":[{\"operator_state\":" + quote(answer[0])
                            + ",\"operator_name\":" + quote(answer[1]) + ",\"country_name\":" + quote(answer[2])
                            + ",\"alpha2\":" + quote(answer[3]) + "}]}");
                }
            }
        };
        server.createContext("/search", numbers);
        server.createContext("/ContactDetail", numbers);
        server.createContext("/get_country.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                readForm(exchange);
                String code = countryOfAddress(exchange.getRemoteAddress().getAddress().getHostAddress());
                reply(exchange, 200, code == null ? "{\"result\":[]}"
                        : "{\"result\":[{\"country_code\":" + quote(code) + "}]}");
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Returns {operator_state, operator_name, country_name, alpha2}, an empty array when no prefix
     * matches, or null for an empty number or an unknown country.
     */
    String[] lookup(String number, String alpha3) {
        String digits = number == null ? "" : number.replaceAll("[^0-9+]", "");
        Country country = null;
        if (digits.startsWith("+") || digits.startsWith("00")) {
            digits = digits.startsWith("+") ? digits.substring(1) : digits.substring(2);
            for (Country c : countries.values()) {
                if (digits.startsWith(c.isd) && (country == null || c.isd.length() > country.isd.length())) {
                    country = c;
                }
            }
            if (country != null) {
                digits = digits.substring(country.isd.length());
            }
        } else if (alpha3 != null) {
            country = countries.get(alpha3.toLowerCase());
        }
        if (country == null || digits.isEmpty()) {
            return null;
        }
        if (digits.startsWith("0")) {
            digits = digits.substring(1);
        }
        String[] best = null;
        for (String[] p : country.prefixes) {
            if (digits.startsWith(p[0]) && (best == null || p[0].length() > best[0].length())) {
                best = p;
            }
        }
        return best == null ? new String[0] : new String[]{best[2], best[1], country.name, country.alpha2};
    }

    String countryOfAddress(String address) {
        long ip = ipv4(address);
        for (String[] range : ipRanges) {
            if (ip >= ipv4(range[0]) && ip <= ipv4(range[1])) {
                return range[2];
            }
        }
        return null;
    }

    private static long ipv4(String address) {
        String[] parts = address.split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        for (String part : parts) {
            value = value * 256 + Integer.parseInt(part);
        }
        return value;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new LookupServer().start(port);
        System.out.println("Lookup server stand-in on http://127.0.0.1:" + port + "/");
    }
}
