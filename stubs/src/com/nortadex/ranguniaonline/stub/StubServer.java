/*
 * Stand-in for the app's REST server (the real one can't be had): keeps its state in memory and
 * computes every answer from its data and the requests.
 *
 * Data comes from stubs/data.json (relative to the working directory; override with the constructor
 * argument or the system property "stub.data"). Users, tokens, subscriptions and active devices live
 * in memory only. Relative URLs in the data ("/streams/..", "/logos/..") are answered as absolute URLs
 * on this server's own base URL, which also serves generated streams and logos.
 */
package com.nortadex.ranguniaonline.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    /** Billing stand-in: decides whether charging a user for a package succeeded. */
    public interface Billing { boolean charge(int userId, JsonObject pkg); }
    /** Default billing: nothing is ever paid. */
    public static final Billing UNPAID = (userId, pkg) -> false;

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String JSON = "application/json; charset=utf-8";
    private static final Pattern STREAM = Pattern.compile("/streams/([\\w-]+)(?:\\.(m3u8|mp4)|/(\\d+)\\.ts)");
    private static final Pattern LOGO = Pattern.compile("/logos/([\\w-]+)\\.png");

    private static final class User {
        int id, maxDevices;
        String name, phone, email, password, packageName;
        Instant expiry;
        final Set<String> devices = new LinkedHashSet<>();
    }
    private record Reply(int code, JsonElement body) {}

    private final JsonObject data;
    private final JsonObject update;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private volatile boolean blocked;
    private volatile Billing billing = UNPAID;

    public StubServer(int port) { this(port, System.getProperty("stub.data", "stubs/data.json")); }

    public StubServer(int port, String dataPath) {
        try {
            data = JsonParser.parseString(Files.readString(Path.of(dataPath))).getAsJsonObject();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        update = data.getAsJsonObject("update");
        blocked = data.has("blocked") && data.get("blocked").getAsBoolean();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            addUser(o.get("id").getAsInt(), str(o, "name"), str(o, "phone_number"), str(o, "email"), str(o, "password"));
        }
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static StubServer start(int port) { return new StubServer(port); }
    public String baseUrl() { return "http://localhost:" + server.getAddress().getPort() + "/"; }
    public String apiUrl() { return baseUrl() + "api/"; }
    public String statusUrl() { return baseUrl() + "api/check-app-status"; }
    public void setBilling(Billing b) { billing = b == null ? UNPAID : b; }
    public void setBlocked(boolean b) { blocked = b; }
    /** The mutable update-info object answered by /api/mobile-update. */
    public JsonObject update() { return update; }
    /** Thread-safe log of "METHOD /path" for every request received. */
    public List<String> requests() { return requests; }
    public void stop() { server.stop(0); executor.shutdownNow(); }

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        requests.add(method + " " + path);
        try (ex) {
            if (method.equals("GET") && !path.startsWith("/api/") && media(ex, path)) return;
            Reply r;
            try {
                synchronized (this) { r = api(method + " " + path, ex); }
            } catch (JsonParseException | IllegalStateException | NumberFormatException | UnsupportedOperationException e) {
                r = new Reply(400, msg(false, "Malformed request: " + e.getMessage()));
            } catch (RuntimeException e) {
                r = new Reply(500, msg(false, "Server error: " + e));
            }
            send(ex, r.code(), JSON, GSON.toJson(r.body()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Serves generated streams and logos; false if the path is none of them. */
    private boolean media(HttpExchange ex, String path) throws IOException {
        Matcher m = LOGO.matcher(path);
        if (m.matches()) { send(ex, 200, "image/png", Media.png(m.group(1))); return true; }
        m = STREAM.matcher(path);
        if (!m.matches()) return false;
        String name = m.group(1), ext = m.group(2) != null ? m.group(2) : "m3u8";
        if (!knownStream("/streams/" + name + "." + ext) || (m.group(3) != null && Integer.parseInt(m.group(3)) >= Media.SEGMENTS)) {
            send(ex, 404, JSON, GSON.toJson(msg(false, "Not found")).getBytes(StandardCharsets.UTF_8));
        } else if (m.group(3) != null) {
            send(ex, 200, "video/mp2t", Media.segment(name, Integer.parseInt(m.group(3))));
        } else if (ext.equals("mp4")) {
            send(ex, 200, "video/mp4", Media.mp4(name));
        } else {
            send(ex, 200, "application/vnd.apple.mpegurl", Media.playlist(name).getBytes(StandardCharsets.UTF_8));
        }
        return true;
    }

    private Reply api(String route, HttpExchange ex) throws IOException {
        switch (route) {
            case "GET /api/categories-with-channels": {
                JsonArray cats = data.getAsJsonArray("categories").deepCopy();
                for (JsonElement c : cats)
                    for (JsonElement ch : c.getAsJsonObject().getAsJsonArray("channels"))
                        for (String k : new String[] {"logo", "stream_url", "watermark_logo"}) absolutize(ch.getAsJsonObject(), k);
                JsonObject o = msg(true, cats.size() + " categories");
                o.add("data", cats);
                return new Reply(200, o);
            }
            case "GET /api/whatsapp-number": {
                JsonObject o = new JsonObject();
                o.add("whatsapp_number", data.get("whatsapp_number"));
                return new Reply(200, o);
            }
            case "GET /api/mobile-update": {
                JsonObject o = update.deepCopy();
                absolutize(o, "apk_url");
                return new Reply(200, o);
            }
            case "GET /api/packages": return new Reply(200, data.getAsJsonArray("packages"));
            case "POST /api/check-app-status": {
                body(ex); // validates the JSON
                JsonObject o = msg(!blocked, blocked ? str(data, "block_message") : "App is active");
                o.addProperty("blocked", blocked);
                o.addProperty("status", blocked ? "blocked" : "active");
                return new Reply(200, o);
            }
            case "POST /api/register": return register(body(ex));
            case "POST /api/login": return login(body(ex));
            case "POST /api/logout": {
                Map<String, String> f = form(ex);
                User u = users.get(Integer.parseInt(f.getOrDefault("user_id", "-1").trim()));
                if (u == null) return new Reply(200, msg(false, "User not found"));
                u.devices.remove(f.get("device_id"));
                return new Reply(200, msg(true, "Logged out"));
            }
            case "POST /api/change-password": return changePassword(ex.getRequestHeaders().getFirst("Authorization"), body(ex));
            case "POST /api/check-subscription": return checkSubscription(body(ex));
            case "POST /api/buy-package": return buyPackage(body(ex));
            default: return new Reply(404, msg(false, "Not found"));
        }
    }

    private Reply register(JsonObject b) {
        String name = str(b, "name"), phone = str(b, "phone_number"), email = str(b, "email"), pw = str(b, "password");
        if (blank(name) || blank(phone) || blank(email) || blank(pw))
            return new Reply(200, msg(false, "name, phone_number, email and password are required"));
        for (User u : users.values())
            if (u.phone.equals(phone) || u.email.equalsIgnoreCase(email))
                return new Reply(200, msg(false, "Phone number or email is already registered"));
        addUser(users.keySet().stream().mapToInt(i -> i).max().orElse(0) + 1, name, phone, email, pw);
        return new Reply(200, msg(true, "Registration successful"));
    }

    private Reply login(JsonObject b) {
        String phone = str(b, "phone_number"), pw = str(b, "password");
        for (User u : users.values()) {
            if (!u.phone.equals(phone) || !u.password.equals(pw)) continue;
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, u.id);
            JsonObject o = msg(true, "Login successful");
            o.addProperty("token", token);
            o.addProperty("user_id", u.id);
            o.addProperty("name", u.name);
            return new Reply(200, o);
        }
        return new Reply(200, msg(false, "Invalid phone number or password"));
    }

    private Reply changePassword(String auth, JsonObject b) {
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
        User u = token == null ? null : users.get(tokens.get(token));
        if (u == null) return new Reply(401, msg(false, "Unauthenticated"));
        if (!u.password.equals(str(b, "current_password"))) return new Reply(400, msg(false, "Current password is incorrect"));
        String pw = str(b, "new_password");
        if (pw == null || pw.length() < 6) return new Reply(422, msg(false, "The new password must be at least 6 characters"));
        u.password = pw;
        return new Reply(200, msg(true, "Password changed successfully"));
    }

    private Reply checkSubscription(JsonObject b) {
        User u = users.get(intOr(b, "user_id", -1));
        if (u == null) {
            JsonObject o = msg(false, "User not found");
            o.addProperty("has_package", false);
            return new Reply(200, o);
        }
        String device = str(b, "device_id");
        if (!blank(device)) u.devices.add(device);
        Instant now = Instant.now();
        boolean has = u.expiry != null && u.expiry.isAfter(now);
        JsonObject o = msg(true, has ? "Active package" : "No active package");
        o.addProperty("has_package", has);
        if (has) o.addProperty("package_name", u.packageName);
        long secs = has ? Duration.between(now, u.expiry).getSeconds() : 0;
        o.addProperty("days_left", (int) ((secs + 86399) / 86400));
        o.addProperty("max_devices", has ? u.maxDevices : 0);
        o.addProperty("active_devices", u.devices.size());
        return new Reply(200, o);
    }

    private Reply buyPackage(JsonObject b) {
        User u = users.get(intOr(b, "user_id", -1));
        if (u == null) return new Reply(200, msg(false, "User not found; please log in first"));
        int id = intOr(b, "package_id", -1);
        JsonObject pkg = null;
        for (JsonElement e : data.getAsJsonArray("packages"))
            if (e.getAsJsonObject().get("id").getAsInt() == id) pkg = e.getAsJsonObject();
        if (pkg == null) return new Reply(200, msg(false, "Package not found"));
        if (!billing.charge(u.id, pkg.deepCopy()))
            return new Reply(200, msg(false, "Payment not completed for " + str(pkg, "name") + "; no subscription was recorded"));
        u.packageName = str(pkg, "name");
        u.expiry = Instant.now().plus(Duration.ofDays(pkg.get("duration_days").getAsInt()));
        u.maxDevices = pkg.get("max_devices").getAsInt();
        return new Reply(200, msg(true, "Package " + u.packageName + " activated"));
    }

    private void addUser(int id, String name, String phone, String email, String password) {
        User u = new User();
        u.id = id; u.name = name; u.phone = phone; u.email = email; u.password = password;
        users.put(id, u);
    }

    private void absolutize(JsonObject o, String key) {
        String v = str(o, key);
        if (v != null && v.startsWith("/")) o.addProperty(key, baseUrl() + v.substring(1));
    }

    private boolean knownStream(String path) {
        for (JsonElement c : data.getAsJsonArray("categories"))
            for (JsonElement ch : c.getAsJsonObject().getAsJsonArray("channels"))
                if (path.equals(str(ch.getAsJsonObject(), "stream_url"))) return true;
        return false;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String s = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return s.isBlank() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new HashMap<>();
        for (String kv : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return f;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static JsonObject msg(boolean success, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.addProperty("message", message);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString().trim();
    }

    private static int intOr(JsonObject o, String key, int def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsInt();
    }

    private static boolean blank(String s) { return s == null || s.isEmpty(); }

    public static void main(String[] args) throws InterruptedException {
        int port = 8080;
        boolean block = false;
        Integer version = null;
        for (String a : args) {
            if (a.equals("--blocked")) block = true;
            else if (a.startsWith("--update=")) version = Integer.parseInt(a.substring(9));
            else port = Integer.parseInt(a);
        }
        StubServer s = start(port);
        if (block) s.setBlocked(true);
        if (version != null) s.update().addProperty("version_code", version);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }
}
