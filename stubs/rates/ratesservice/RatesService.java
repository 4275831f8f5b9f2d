/*
 * Stand-in for the exchange-rates web service's "latest rates" request, serving on 127.0.0.1.
 * Start it with:  java stubs/rates/ratesservice/RatesService.java stubs/rates/rates.properties 8080
 * GET /api/latest.json?app_id=ID answers {"base":"USD","timestamp":...,"rates":{"EUR":0.92,...}}
 * with the USD-based rates of the rates file (CODE=RATE lines), read again on each request.
 * A request without an app id gets 401, any other path 404, each with a JSON error body.
 */
package ratesservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.TreeSet;

public class RatesService {
    public static final String PATH = "/api/latest.json";

    private final HttpServer server;

    /**
     * Starts serving at once; port 0 takes a free port.
     */
    public RatesService(final Path ratesFile, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> answer(exchange, ratesFile));
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, Path ratesFile) throws IOException {
        int status = 200;
        String body;
        if (!PATH.equals(exchange.getRequestURI().getPath())) {
            status = 404;
            body = error(status, "not_found");
        } else if (appId(exchange.getRequestURI().getQuery()).isEmpty()) {
            status = 401;
            body = error(status, "missing_app_id");
        } else {
            // Any non-empty app id reaches here; the real service answers 401 invalid_app_id for
            // an id it does not know.
            body = latest(ratesFile);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String appId(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("app_id=")) {
                    return pair.substring("app_id=".length()).trim();
                }
            }
        }
        return "";
    }

    private static String error(int status, String message) {
        return "{\"error\":true,\"status\":" + status + ",\"message\":\"" + message + "\"}";
    }

    private static String latest(Path ratesFile) throws IOException {
        Properties rates = new Properties();
        try (Reader reader = Files.newBufferedReader(ratesFile, StandardCharsets.UTF_8)) {
            rates.load(reader);
        }
        // The real response also carries disclaimer and license fields, which this body leaves
        // out.
        StringBuilder json = new StringBuilder("{\"base\":\"USD\",\"timestamp\":")
                .append(System.currentTimeMillis() / 1000).append(",\"rates\":{");
        String separator = "";
        for (String code : new TreeSet<>(rates.stringPropertyNames())) {
            double rate = Double.parseDouble(rates.getProperty(code).trim());
            json.append(separator).append('"').append(code).append("\":").append(rate);
            separator = ",";
        }
        return json.append("}}").toString();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: java RatesService.java RATES_FILE [PORT]");
            System.exit(2);
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        RatesService service = new RatesService(Paths.get(args[0]), port);
        System.out.println("Serving http://127.0.0.1:" + service.getPort() + PATH);
    }
}
