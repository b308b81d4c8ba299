// Stands in for the integrity check's servers: the module update server named by the "Server"
// line of jaltatix_suite_files/license.dat (index / version / file download under
// /aOS/{package}/{appVersion}), the token verification endpoint /suiteResult.do (the base URL
// JaltaTixVerifyContinuation reads from the system property jaltatix.server) and the result
// upload that ResultUploader posts. It listens on 127.0.0.1 (on a free port unless one is given);
// baseUrl() is what a run points those settings at.
package com.eltenor.jaltatix.suite.server;

import com.eltenor.jaltatix.suite.JaltaTixSuiteNative;
import com.eltenor.jaltatix.suite.service.constant.SuiteFileType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class IntegrityServer {
    // Verdicts of /suiteResult.do: "0" passes.
    public static final String VERIFY_OK = "0";
    public static final String VERIFY_DETECTED = "1";
    public static final String VERIFY_BAD_SIGNATURE = "2";
    public static final String VERIFY_EXPIRED = "3";
    public static final String VERIFY_MALFORMED = "4";

    private static final class Published {
        final String version;
        final byte[] data;

        Published(String version, byte[] data) {
            this.version = version;
            this.data = data;
        }
    }

    private final HttpServer server;
    private final Map<SuiteFileType, Published> files = new EnumMap<>(SuiteFileType.class);
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> uploads = Collections.synchronizedList(new ArrayList<>());
    private int index;

    public IntegrityServer() throws IOException {
        this(0);
    }

    // port 0 takes a free port.
    public IntegrityServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public IntegrityServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // Publishes a new version of one file; every publication raises the update index by one.
    // POLICY_DATA versions are whole numbers.
    public synchronized void publish(SuiteFileType type, String version, byte[] data) {
        files.put(type, new Published(version, data.clone()));
        index++;
    }

    public synchronized int index() {
        return index;
    }

    // "METHOD path?query" of every request, in order.
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    // Bodies posted to the result upload.
    public List<String> uploads() {
        synchronized (uploads) {
            return new ArrayList<>(uploads);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(method + " " + path + (query == null ? "" : "?" + query));
        try {
            if ("POST".equals(method)) {
                uploads.add(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                reply(exchange, 200, new byte[0]);
            } else if (path.endsWith("/suiteResult.do")) {
                String token = param(query, "resultToken");
                reply(exchange, 200, verify(token).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/aOS/")) {
                serveUpdate(exchange, path, query);
            } else {
                reply(exchange, 404, new byte[0]);
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // /aOS/{package}/{appVersion}/index | /version | /{version}-{link}[/{abi}]
    private synchronized void serveUpdate(HttpExchange exchange, String path, String query) throws IOException {
        String[] parts = path.split("/");
        if (parts.length < 5) {
            reply(exchange, 404, new byte[0]);
            return;
        }
        String action = parts[4];
        if (action.equals("index")) {
            reply(exchange, 200, String.valueOf(index).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (action.equals("version")) {
            String arch = param(query, "arch");
            reply(exchange, 200, versionJson(arch == null ? "" : arch.replace('_', '-')).getBytes(StandardCharsets.UTF_8));
            return;
        }
        for (Map.Entry<SuiteFileType, Published> entry : files.entrySet()) {
            if (action.equals(entry.getValue().version + "-" + link(entry.getKey()))) {
                reply(exchange, 200, entry.getValue().data);
                return;
            }
        }
        reply(exchange, 404, new byte[0]);
    }

    private String versionJson(String abi) {
        try {
            JSONObject root = new JSONObject();
            root.put("baseurl", baseUrl());
            for (Map.Entry<SuiteFileType, Published> entry : files.entrySet()) {
                SuiteFileType type = entry.getKey();
                JSONObject info = new JSONObject();
                if (type == SuiteFileType.POLICY_DATA) {
                    info.put("index", Integer.parseInt(entry.getValue().version));
                    info.put("hash", sha256(entry.getValue().data));
                } else {
                    info.put("version", entry.getValue().version);
                    info.put("hash", new JSONObject().put(abi, sha256(entry.getValue().data)));
                }
                info.put("link", link(type));
                root.put(type.getVersionName(), info);
            }
            return root.toString();
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // Checks a detect token: the module's signature, its expiry, and that nothing was detected.
    private static String verify(String jwt) {
        if (jwt == null) {
            return VERIFY_MALFORMED;
        }
        String[] parts = jwt.split("\\.");
        if (parts.length != 3) {
            return VERIFY_MALFORMED;
        }
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(JaltaTixSuiteNative.keyPair().getPublic());
            signature.update((parts[0] + "." + parts[1]).getBytes(StandardCharsets.UTF_8));
            if (!signature.verify(Base64.getUrlDecoder().decode(parts[2]))) {
                return VERIFY_BAD_SIGNATURE;
            }
            JSONObject payload = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            if (System.currentTimeMillis() / 1000 > payload.getLong("exp")) {
                return VERIFY_EXPIRED;
            }
            JSONObject result = payload.getJSONObject("result");
            String[] lists = {"blackAppList", "osList", "stubAppList", "remoteList", "emulatorList"};
            for (String list : lists) {
                if (result.optJSONArray(list) != null && result.optJSONArray(list).length() > 0) {
                    return VERIFY_DETECTED;
                }
            }
            return result.optInt("appIntegrity", 0) == 0 ? VERIFY_OK : VERIFY_DETECTED;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return VERIFY_BAD_SIGNATURE;
        } catch (JSONException e) {
            return VERIFY_MALFORMED;
        }
    }

    private static String link(SuiteFileType type) {
        return type.getVersionName();
    }

    private static String sha256(byte[] data) throws GeneralSecurityException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String param(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
