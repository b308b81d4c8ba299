// Stand-in for the location API server that LocationService reports to: a loopback HTTP server
// (com.sun.net.httpserver) that records every request and answers from its body. A report with a
// login id and numeric lat/lng gets 200 and the report echoed back; anything else gets 400.
// startAndConfigure() points ProviderHolder's setting (system property location.api.url) at it.
package app.locationapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class LocationApiServer {
    public static final String BASE_URL_PROPERTY = "location.api.url";

    // One request as received, with the status it was answered with.
    public static final class Received {
        public final String method;
        public final String path;
        public final String body;
        public final int status;

        Received(String method, String path, String body, int status) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.status = status;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + body + " -> " + status;
        }
    }

    private final HttpServer server;
    private final List<Received> received = new ArrayList<>();

    private LocationApiServer(HttpServer server) {
        this.server = server;
    }

    // Starts on a free loopback port.
    public static LocationApiServer start() throws IOException {
        return start(0);
    }

    public static LocationApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        LocationApiServer api = new LocationApiServer(http);
        http.createContext("/", api::handle);
        http.start();
        return api;
    }

    // Starts on a free loopback port and sets location.api.url to it (read once, when the app first
    // builds its location API client).
    public static LocationApiServer startAndConfigure() throws IOException {
        LocationApiServer api = start();
        System.setProperty(BASE_URL_PROPERTY, api.baseUrl());
        return api;
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    // Waits until at least count requests have arrived or timeoutMillis passes; returns them.
    public List<Received> await(int count, long timeoutMillis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (received) {
            while (received.size() < count) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                received.wait(left);
            }
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject answer = new JsonObject();
        int status;
        String problem = check(exchange.getRequestMethod(), body);
        if (problem == null) {
            JsonObject report = JsonParser.parseString(body).getAsJsonObject();
            status = 200;
            answer.addProperty("result", "OK");
            answer.add("loginId", report.get("loginId"));
            answer.addProperty("lat", Double.parseDouble(report.get("lat").getAsString()));
            answer.addProperty("lng", Double.parseDouble(report.get("lng").getAsString()));
        } else {
            status = 400;
            answer.addProperty("result", "FAIL");
            answer.addProperty("reason", problem);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        synchronized (received) {
            received.add(new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body, status));
            received.notifyAll();
        }
    }

    // Null when the body is a report with a login id and numeric coordinates, else what is wrong.
    private static String check(String method, String body) {
        if (!"POST".equals(method)) {
            return "method " + method;
        }
        JsonObject report;
        try {
            JsonElement parsed = JsonParser.parseString(body);
            if (!parsed.isJsonObject()) {
                return "body is not a JSON object";
            }
            report = parsed.getAsJsonObject();
        } catch (RuntimeException e) {
            return "body is not JSON";
        }
        for (String key : new String[] {"loginId", "lat", "lng"}) {
            if (!report.has(key) || report.get(key).isJsonNull()) {
                return "missing " + key;
            }
        }
        try {
            Double.parseDouble(report.get("lat").getAsString());
            Double.parseDouble(report.get("lng").getAsString());
        } catch (RuntimeException e) {
            return "coordinates are not numbers";
        }
        return null;
    }

    // Runs the server on its own: java app.locationapi.LocationApiServer [port]
    public static void main(String[] args) throws IOException {
        LocationApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("location API at " + api.baseUrl());
    }
}
