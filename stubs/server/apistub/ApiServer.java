// Stand-in for the app's API server, which can't be had: serves the endpoints of ApiService from
// data.json, records pings and serves the files the data points at (files/). Binds to 127.0.0.1 only.
// "{base}" in the data and in .m3u files is replaced with this server's base URL when served.
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final int requestedPort;
    private final Path dir;
    private final JsonObject data;
    private final List<String> pings = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, String>> headersByPath = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    /** port 0 picks any free port. Data and files are read from the folder named by the system
     *  property / env API_STUB_DIR, else stubs/server under the working directory. */
    public ApiServer(int port) {
        this.requestedPort = port;
        String d = System.getProperty("API_STUB_DIR", System.getenv("API_STUB_DIR"));
        this.dir = Paths.get(d != null ? d : "stubs/server").toAbsolutePath();
        try (Reader r = Files.newBufferedReader(dir.resolve("data.json"), StandardCharsets.UTF_8)) {
            this.data = GSON.fromJson(r, JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + dir.resolve("data.json"), e);
        }
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Device ids posted to api/ping.php, oldest first. */
    public List<String> getPings() {
        synchronized (pings) {
            return new ArrayList<>(pings);
        }
    }

    /** Headers (case-insensitive keys) of the last request to a path: "sample.mp4", "/files/sample.mp4"
     *  or "/api/home.php"; null when there was none. */
    public Map<String, String> lastRequestHeaders(String path) {
        Map<String, String> h = headersByPath.get(path.startsWith("/") ? path : "/files/" + path);
        return h != null ? h : headersByPath.get("/" + path);
    }

    /** The live data; tests may change it (e.g. getData().getAsJsonObject("update")
     *  .addProperty("versionCode", 99)) and the next response shows the change. */
    public JsonObject getData() {
        return data;
    }

    /** Makes requests to a path such as "/api/home.php" answer with this HTTP code; 0 clears it. */
    public void setFailure(String path, int code) {
        if (code == 0) failures.remove(path); else failures.put(path, code);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, String.join(", ", v)));
            headersByPath.put(path, Collections.unmodifiableMap(headers));
            Integer fail = failures.get(path);
            if (fail != null) {
                sendJson(ex, fail, "{\"status\":false,\"message\":\"failure set by test\"}");
            } else if (path.startsWith("/api/")) {
                api(ex, path.substring(5));
            } else if (path.startsWith("/files/")) {
                file(ex, path.substring(7));
            } else {
                sendJson(ex, 404, "{\"status\":false,\"message\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            sendJson(ex, 500, "{\"status\":false,\"message\":\"server error\"}");
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String name) throws IOException {
        String method = ex.getRequestMethod();
        if (name.equals("ping.php")) {
            if (!method.equals("POST")) { sendJson(ex, 405, "{\"status\":false}"); return; }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String id = param(body, "device_id");
            if (id == null || id.trim().isEmpty()) {
                sendJson(ex, 400, "{\"status\":false,\"message\":\"device_id required\"}");
                return;
            }
            pings.add(id);
            sendJson(ex, 200, "{\"status\":true}");
            return;
        }
        if (!method.equals("GET") && !method.equals("HEAD")) { sendJson(ex, 405, "{\"status\":false}"); return; }
        JsonObject out = new JsonObject();
        synchronized (data) {
            switch (name) {
                case "get_app_settings.php": out = data.getAsJsonObject("app_settings"); break;
                case "check_update.php": out = data.getAsJsonObject("update"); break;
                case "home.php":
                    out.add("top_icons", data.get("top_icons"));
                    out.add("matches", data.get("matches"));
                    break;
                case "sports_channels.php": out.add("channels", data.get("channels")); break;
                case "get_categories.php": out.add("categories", data.get("categories")); break;
                case "get_channels_by_category.php":
                    JsonArray channels = channelsOf(param(ex.getRequestURI().getRawQuery(), "category_id"));
                    if (channels == null) {
                        sendJson(ex, 400, "{\"status\":false,\"message\":\"category_id required\"}");
                        return;
                    }
                    out.add("channels", channels);
                    break;
                case "get_notifications.php":
                    out.addProperty("status", true);
                    out.add("notifications", data.get("notifications"));
                    break;
                default:
                    sendJson(ex, 404, "{\"status\":false,\"message\":\"not found\"}");
                    return;
            }
            sendJson(ex, 200, withBase(GSON.toJson(out)));
        }
    }

    /** Channels whose "category" names the category with this id (trimmed, case-insensitive);
     *  an unknown id gives an empty list, a missing or non-numeric one null. */
    private JsonArray channelsOf(String categoryId) {
        int id;
        try {
            id = Integer.parseInt(categoryId == null ? "" : categoryId.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        String categoryName = null;
        for (JsonElement c : data.getAsJsonArray("categories")) {
            if (c.getAsJsonObject().get("id").getAsInt() == id) {
                categoryName = c.getAsJsonObject().get("name").getAsString().trim();
            }
        }
        JsonArray result = new JsonArray();
        for (JsonElement ch : data.getAsJsonArray("channels")) {
            JsonElement cat = ch.getAsJsonObject().get("category");
            if (categoryName != null && cat != null && !cat.isJsonNull()
                    && cat.getAsString().trim().equalsIgnoreCase(categoryName)) {
                result.add(ch);
            }
        }
        return result;
    }

    private void file(HttpExchange ex, String name) throws IOException {
        Path f = dir.resolve("files").resolve(name).normalize();
        if (!name.matches("[A-Za-z0-9._-]+") || !f.startsWith(dir.resolve("files")) || !Files.isRegularFile(f)) {
            sendJson(ex, 404, "{\"status\":false,\"message\":\"not found\"}");
            return;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".mp4") ? "video/mp4"
                : lower.endsWith(".ts") ? "video/mp2t"
                : lower.endsWith(".m3u") ? "audio/x-mpegurl" : "application/octet-stream";
        byte[] bytes = Files.readAllBytes(f);
        if (lower.endsWith(".m3u")) {
            bytes = withBase(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int start = 0;
        int end = bytes.length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] se = range.substring(6).trim().split("-", -1);
            try {
                if (se[0].isEmpty()) {
                    start = Math.max(0, bytes.length - Integer.parseInt(se[1]));
                } else {
                    start = Integer.parseInt(se[0]);
                    if (!se[1].isEmpty()) end = Math.min(end, Integer.parseInt(se[1]));
                }
            } catch (NumberFormatException e) {
                start = bytes.length;
            }
            if (start >= bytes.length || start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        }
        send(ex, code, bytes, start, end - start + 1);
    }

    private String withBase(String text) {
        return text.replace("{base}", getBaseUrl());
    }

    private static String param(String query, String key) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (k.equals(key)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static void sendJson(HttpExchange ex, int code, String json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        send(ex, code, bytes, 0, bytes.length);
    }

    private static void send(HttpExchange ex, int code, byte[] bytes, int off, int len) throws IOException {
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, len == 0 ? -1 : len);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes, off, len);
        }
    }

    /** Starts on the port from args[0], else system property / env API_PORT, else 8080. */
    public static void main(String[] args) throws Exception {
        String port = args.length > 0 ? args[0] : System.getProperty("API_PORT", System.getenv("API_PORT"));
        ApiServer s = new ApiServer(port != null ? Integer.parseInt(port.trim()) : 8080);
        s.start();
        System.out.println("API stand-in serving " + s.dir + " at " + s.getBaseUrl());
        Thread.currentThread().join();
    }
}
