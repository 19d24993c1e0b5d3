/*
 * StubServer: a small working stand-in for the app's backend, which can't be had.
 * It serves the endpoints of shared/API.md over the app's own transport (form field `data` =
 * Base64(Base64(AES/ECB(json)))), keeps one in-memory Store seeded from seed.json, and serves the
 * seed's files (/files/) and uploads (/uploads/). Used by the app's tests and by the README start.
 * Needs only the JDK and Gson. Build and run from stubs/server (G = the gson-2.8.9 jar):
 *   javac --release 11 -cp $G -d out java/com/nordeza/server/*.java
 *   java -cp out:resources:$G com.nordeza.server.StubServer 8080
 * SMS codes are printed to the log ("[sms] to <phone> type <t> code <code>"); see lastCode().
 */
package com.nordeza.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StubServer {
    static final byte[] AES_KEY = "YOUR_AES_KEY_16B".getBytes(StandardCharsets.US_ASCII);
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final String base;
    private final String publicKeyPem;
    private final Path uploads;
    private final Store store;
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final Map<String, JsonObject> lastParams = new ConcurrentHashMap<>();

    private StubServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        String b64 = Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(gen.generateKeyPair().getPublic().getEncoded());
        publicKeyPem = "-----BEGIN PUBLIC KEY-----\n" + b64 + "\n-----END PUBLIC KEY-----";
        uploads = Files.createTempDirectory("stubserver-uploads");
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            String seed = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{base}", base);
            store = new Store(JsonParser.parseString(seed).getAsJsonObject(), base);
        }
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
    }

    /** Binds 127.0.0.1:port (0 = any free port) and starts serving. */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (Exception e) {
            throw new IllegalStateException("StubServer could not start: " + e, e);
        }
    }

    /** e.g. "http://127.0.0.1:43117", no trailing slash. */
    public String baseUrl() { return base; }

    public void stop() { http.stop(0); ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow(); }

    /** The last SMS code sent to (phone, type); for type 2 the masked phone also works. Null if none. */
    public String lastCode(String phone, int type) { synchronized (store) { return store.lastCode(phone, type); } }

    /** Admin side of the join flow: role 1 supplier, 2 agent, 3 expert. */
    public void approve(int userId, int role) { synchronized (store) { store.approve(userId, role); } }

    public void reject(int userId, int role, String reason) { synchronized (store) { store.reject(userId, role, reason); } }

    /** For tests: the next call to path fails as a broken connection would (HTTP 500, no body). */
    public void failNext(String path) { failing.add(path); }

    /** For tests: the parameters of the last call to path that was answered. Null if none. */
    public JsonObject lastParams(String path) { return lastParams.get(path); }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer listening at " + s.baseUrl());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (failing.remove(path)) {
                send(ex, 500, "text/plain", new byte[0]);
            } else if (path.startsWith("/files/")) {
                serveFile(ex, StubServer.class.getResourceAsStream("files/" + safeName(path.substring(7))), path);
            } else if (path.startsWith("/uploads/")) {
                Path f = uploads.resolve(safeName(path.substring(9)));
                serveFile(ex, Files.exists(f) ? Files.newInputStream(f) : null, path);
            } else if (path.equals("/api/getPkey")) {
                reply(ex, ok(new JsonPrimitive(publicKeyPem)));
            } else if (path.equals("/common/ossImgUpload") || path.equals("/common/ossUpload")) {
                reply(ex, upload(ex.getRequestHeaders().getFirst("Content-Type"), body));
            } else if (path.startsWith("/api/")) {
                reply(ex, api(path, body));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
            JsonObject env = envelope(500, JsonNull.INSTANCE);
            env.addProperty("msg", "服务器内部错误");
            reply(ex, env);
        } finally {
            ex.close();
        }
    }

    private JsonObject api(String path, byte[] body) throws Exception {
        JsonObject p = decodeParams(new String(body, StandardCharsets.UTF_8));
        System.out.println("[api] " + path + " " + p);
        lastParams.put(path, p);
        boolean any = Store.ANY.contains(path);
        try {
            JsonElement result;
            synchronized (store) { result = store.call(path, p); }
            JsonObject env = ok(result);
            if (path.equals("/api/login")) env.add("token", result);
            return env;
        } catch (Store.Fail f) {
            // String/Any endpoints show `result` as the toast. For bean/list/Int endpoints a string
            // result or info would break the app's Gson parse (and hide error 10000), so both stay
            // null there and the text goes in the extra field "msg", which the app ignores.
            JsonObject env = envelope(f.code, any ? new JsonPrimitive(f.getMessage()) : JsonNull.INSTANCE);
            if (!any) env.addProperty("msg", f.getMessage());
            return env;
        }
    }

    /** Form body -> the app's flat JSON object. Without `data`, the plain form fields are used. */
    static JsonObject decodeParams(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) form.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        String data = form.get("data");
        if (data == null) {
            JsonObject o = new JsonObject();
            form.forEach(o::addProperty);
            return o;
        }
        // an unencoded '+' arrives as a space; other whitespace is line wrapping
        String outer = data.replace(' ', '+').replaceAll("\\s", "");
        String inner = new String(Base64.getDecoder().decode(outer), StandardCharsets.US_ASCII).replaceAll("\\s", "");
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
        String json = new String(c.doFinal(Base64.getDecoder().decode(inner)), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject();
    }

    static JsonObject envelope(int error, JsonElement result) {
        JsonObject env = new JsonObject();
        env.addProperty("error", error);
        env.add("result", result == null ? JsonNull.INSTANCE : result);
        env.add("info", JsonNull.INSTANCE);
        env.add("token", JsonNull.INSTANCE);
        return env;
    }

    static JsonObject ok(JsonElement result) { return envelope(0, result); }

    // ---- uploads: a minimal multipart/form-data parser ----

    private JsonObject upload(String contentType, byte[] body) throws IOException {
        String boundary = contentType == null ? null : contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
        if (boundary == null || boundary.equals(contentType)) return envelope(1, new JsonPrimitive("请选择文件"));
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // skip CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            String fileName = head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
            if (!fileName.equals(head)) {
                int ext = fileName.lastIndexOf('.');
                String suffix = ext >= 0 ? fileName.substring(ext).replaceAll("[^.A-Za-z0-9]", "") : (head.contains("image/") ? ".jpg" : ".mp4");
                String name = UUID.randomUUID().toString().replace("-", "") + suffix;
                Files.write(uploads.resolve(name), java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2));
                return ok(new JsonPrimitive(base + "/uploads/" + name));
            }
            pos = next;
        }
        return envelope(1, new JsonPrimitive("请选择文件"));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- plain file serving ----

    private static String safeName(String name) { return name.replaceAll("[^A-Za-z0-9._-]", "").replace("..", ""); }

    private static void serveFile(HttpExchange ex, InputStream in, String path) throws IOException {
        if (in == null) { send(ex, 404, "text/plain", "not found".getBytes()); return; }
        byte[] bytes;
        try (InputStream i = in) { bytes = i.readAllBytes(); }
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        String type = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg", "pdf", "application/pdf",
                "doc", "application/msword", "xls", "application/vnd.ms-excel", "html", "text/html; charset=utf-8",
                "mp4", "video/mp4").getOrDefault(ext, "application/octet-stream");
        send(ex, 200, type, bytes);
    }

    private static void reply(HttpExchange ex, JsonObject env) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }
}
