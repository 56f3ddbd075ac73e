/*
 * Stands in for the app's backend: it serves the settings, content, ad config, MLN ads, weather,
 * images, article template and update info from a data folder, takes push registrations and answers
 * the tester app list. Tests and the start class run it in-process on localhost:18080.
 */
package com.obdaro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend on http://localhost:18080/, serving from stubs/backend/data (relative to the working
 * directory; the system property {@code backend.data} names another folder). Overrides are matched
 * against the request's path with its query first, then against the path alone.
 */
public final class BackendStandIn {
    public static final int PORT = 18080;
    private static final String JSON = "application/json; charset=utf-8";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final Pattern SETTINGS = Pattern.compile("/apps/([^/]+)/settings");
    private static final Pattern POSITION = Pattern.compile("[A-Za-z0-9_]+");

    private static final Map<String, String> OVERRIDES = new ConcurrentHashMap<>();
    private static final Map<String, Integer> STATUSES = new ConcurrentHashMap<>();
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<>();
    private static final List<Map<String, String>> REGISTRATIONS = new CopyOnWriteArrayList<>();

    private static HttpServer server;
    private static ExecutorService executor;
    private static volatile Path dataDir;

    private BackendStandIn() { }

    /** Starts the server unless it already runs. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        dataDir = Paths.get(System.getProperty("backend.data", "stubs/backend/data")).toAbsolutePath().normalize();
        try {
            HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            executor = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            });
            created.setExecutor(executor);
            created.createContext("/", BackendStandIn::handle);
            created.start();
            server = created;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the backend stand-in on port " + PORT, e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /** Serves this body (status 200) for the path instead of what the data folder holds. */
    public static void override(String path, String body) {
        OVERRIDES.put(normalize(path), body);
    }

    /** Answers the path with this status (and the overridden body, if any). */
    public static void overrideStatus(String path, int status) {
        STATUSES.put(normalize(path), status);
    }

    /** Drops the overrides and the recorded requests and push registrations. */
    public static void reset() {
        OVERRIDES.clear();
        STATUSES.clear();
        REQUESTS.clear();
        REGISTRATIONS.clear();
    }

    /** The path and query of each request so far, in order. */
    public static List<String> requests() {
        return Collections.unmodifiableList(new ArrayList<>(REQUESTS));
    }

    /** The form (uuid, appId) of each push registration so far, in order. */
    public static List<Map<String, String>> pushRegistrations() {
        return Collections.unmodifiableList(new ArrayList<>(REGISTRATIONS));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            String full = uri.getQuery() == null ? path : path + "?" + uri.getQuery();
            REQUESTS.add(full);
            Integer status = STATUSES.containsKey(full) ? STATUSES.get(full) : STATUSES.get(path);
            String body = OVERRIDES.containsKey(full) ? OVERRIDES.get(full) : OVERRIDES.get(path);
            if (status != null || body != null) {
                send(exchange, status == null ? 200 : status, contentType(path), body == null ? "" : body);
            } else if ("POST".equals(exchange.getRequestMethod())) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                post(exchange, path, parseForm(form));
            } else {
                get(exchange, path, parseForm(uri.getRawQuery()));
            }
        } catch (RuntimeException | IOException e) {
            send(exchange, 500, TEXT, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static void get(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        Matcher settings = SETTINGS.matcher(path);
        if (settings.matches()) {
            sendFile(exchange, "apps/" + settings.group(1) + "/settings.json");
        } else if (path.equals("/mlnads")) {
            String position = query.get("position");
            Path file = position != null && POSITION.matcher(position).matches()
                    ? resolve("mlnads/" + position + ".json") : null;
            send(exchange, 200, JSON, file != null && Files.isRegularFile(file)
                    ? Files.readAllBytes(file) : "{\"ads\":[]}".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/weather")) {
            sendFile(exchange, "weather/" + rounded(query.get("lat")) + "," + rounded(query.get("lng")) + ".json");
        } else {
            sendFile(exchange, path.substring(1));
        }
    }

    private static void post(HttpExchange exchange, String path, Map<String, String> form) throws IOException {
        if (path.equals("/push/register")) {
            if (isEmpty(form.get("uuid")) || isEmpty(form.get("appId"))) {
                send(exchange, 400, JSON, "{\"error\":\"uuid and appId are required\"}");
                return;
            }
            Map<String, String> registration = new LinkedHashMap<>();
            registration.put("uuid", form.get("uuid"));
            registration.put("appId", form.get("appId"));
            REGISTRATIONS.add(Collections.unmodifiableMap(registration));
            send(exchange, 200, JSON, "{\"registered\":true}");
        } else if (path.equals("/tester/apps")) {
            JsonArray apps = testerApps(form.get("user"), form.get("password"));
            send(exchange, apps == null ? 401 : 200, JSON, apps == null ? "{\"error\":\"unauthorized\"}" : apps.toString());
        } else {
            send(exchange, 404, TEXT, "Not found: " + path);
        }
    }

    /** The apps of the tester with these credentials, or null when they match no tester. */
    private static JsonArray testerApps(String user, String password) throws IOException {
        if (isEmpty(user) || isEmpty(password)) {
            return null;
        }
        for (JsonElement element : readJson(resolve("testers.json")).getAsJsonObject().getAsJsonArray("testers")) {
            JsonObject tester = element.getAsJsonObject();
            if (user.equals(tester.get("user").getAsString()) && password.equals(tester.get("password").getAsString())) {
                JsonArray apps = new JsonArray();
                for (JsonElement id : tester.getAsJsonArray("apps")) {
                    Path settings = resolve("apps/" + id.getAsString() + "/settings.json");
                    if (settings != null && Files.isRegularFile(settings)) {
                        JsonObject app = new JsonObject();
                        app.addProperty("id", id.getAsString());
                        app.addProperty("name", readJson(settings).getAsJsonObject().get("name").getAsString());
                        apps.add(app);
                    }
                }
                return apps;
            }
        }
        return null;
    }

    private static void sendFile(HttpExchange exchange, String relative) throws IOException {
        Path file = resolve(relative);
        if (file == null || !Files.isRegularFile(file)) {
            send(exchange, 404, TEXT, "Not found: /" + relative);
        } else {
            send(exchange, 200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** A file inside the data folder, or null for a path that leaves it. */
    private static Path resolve(String relative) {
        Path file = dataDir.resolve(relative).normalize();
        return file.startsWith(dataDir) ? file : null;
    }

    private static JsonElement readJson(Path file) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
    }

    private static String contentType(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".json") || !name.contains(".") ? JSON : "application/octet-stream";
    }

    /** A coordinate rounded to 2 decimals and written as Double.toString does, as the weather files are named. */
    private static String rounded(String coordinate) {
        try {
            return Double.toString(Math.round(Double.parseDouble(coordinate) * 100) / 100.0);
        } catch (NullPointerException | NumberFormatException e) {
            return "none";
        }
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                               eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    /** Accepts "/path", "path" or a whole URL on this server. */
    private static String normalize(String path) {
        String local = path.replaceFirst("^https?://[^/]+", "");
        return local.startsWith("/") ? local : "/" + local;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
