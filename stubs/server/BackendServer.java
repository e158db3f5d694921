// Stand-in for the app's backend, used by the tests and the start command: one loopback HTTP server
// that answers every API host of the app by request path, from in-memory data seeded from data.json.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * The server. Routes are matched on the path only: repeated slashes are collapsed, and a path that
 * is not registered as such is retried without its leading "/api", "/vcapi" or "/tdvcapi" segment,
 * since the app's hosts share most endpoint names.
 */
public final class BackendServer {
    public static final int OK = 10000, BAD_INPUT = 10001, NO_SESSION = 10002, FORBIDDEN = 10003, NOT_FOUND = 10004;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String[] HOST_PREFIXES = {"/api/", "/vcapi/", "/tdvcapi/"};

    /** An endpoint: returns the envelope's data, or throws {@link Refused}. */
    interface Handler { Object handle(Req r); }

    /** An endpoint that answers with bytes of its own (status and headers included). */
    interface ByteHandler { void handle(HttpExchange ex, String path) throws IOException; }

    /** A refused request; answered as {"code":code,"state":false,"message":message}. */
    static final class Refused extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Refused(int code, String message) { super(message); this.code = code; }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final java.util.Set<String> rawRoutes = new java.util.HashSet<>();
    private final Map<String, ByteHandler> byteRoutes = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final java.util.Set<String> usedSms = new java.util.HashSet<>();
    private final Map<String, byte[]> pngCache = new LinkedHashMap<>();
    final Store store;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(Path.of("stubs/server/data.json"), url());
        new AccountRoutes(this).register();
        new ContentRoutes(this).register();
        new CourseRoutes(this).register();
        new TestRoutes(this).register();
        new OrderRoutes(this).register();
        new CircleRoutes(this).register();
        new ClassroomRoutes(this).register();
        new LiveRoutes(this).register();
        http.createContext("/", this::serve);
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stub-backend"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free one. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in backend", e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** Announces another latest app version (a test raises it to see the update prompt). */
    public void setLatestVersion(int versionCode, String versionName) {
        JsonObject v = store.obj("appVersion");
        v.addProperty("versionCode", versionCode);
        v.addProperty("versionName", versionName);
    }

    /** The last text-message code issued to this phone, or null. */
    public synchronized String lastSmsCode(String phone) { return smsCodes.get(phone); }

    synchronized void issueSms(String phone, String code) { smsCodes.put(phone, code); usedSms.remove(phone); }

    /** Whether the code is the last one issued to the phone and not used yet; uses it up. */
    synchronized boolean useSms(String phone, String code) {
        if (code == null || !code.equals(smsCodes.get(phone)) || usedSms.contains(phone)) return false;
        usedSms.add(phone);
        return true;
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in backend on " + s.url() + "  (run the app with -Dapp.backend=" + s.url() + ")");
    }

    void on(String path, Handler h) { routes.put(normalise(path), h); }

    /** An endpoint answered with its own JSON, outside the envelope. */
    void onRaw(String path, Handler h) { on(path, h); rawRoutes.add(normalise(path)); }

    /** Paths under a prefix answered with bytes, e.g. a video file. */
    void onBytes(String prefix, ByteHandler h) { byteRoutes.put(prefix, h); }

    static String normalise(String path) { return path.replaceAll("/{2,}", "/"); }

    private Handler find(String path, Req r) {
        Handler h = match(path, r);
        for (String p : HOST_PREFIXES) {
            if (h == null && path.startsWith(p)) h = match(path.substring(p.length() - 1), r);
        }
        return h;
    }

    /** Exact match first, then patterns with {name} segments. */
    private Handler match(String path, Req r) {
        Handler h = routes.get(path);
        if (h != null) return h;
        String[] seg = path.split("/");
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            if (!e.getKey().contains("{")) continue;
            String[] pat = e.getKey().split("/");
            if (pat.length != seg.length) continue;
            Map<String, String> vars = new LinkedHashMap<>();
            boolean ok = true;
            for (int i = 0; i < pat.length && ok; i++) {
                if (pat[i].startsWith("{")) vars.put(pat[i].substring(1, pat[i].length() - 1), seg[i]);
                else ok = pat[i].equals(seg[i]);
            }
            if (ok) { vars.forEach((k, v) -> r.params.computeIfAbsent(k, x -> new ArrayList<>()).add(v)); return e.getValue(); }
        }
        return null;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = normalise(ex.getRequestURI().getRawPath());
            if (path.startsWith("/img/")) { send(ex, 200, "image/png", png(path)); return; }
            if (path.startsWith("/upload/")) {
                byte[] b = store.upload(path.substring(8));
                if (b == null) send(ex, 404, "text/plain", "not found".getBytes());
                else send(ex, 200, "application/octet-stream", b);
                return;
            }
            for (Map.Entry<String, ByteHandler> e : byteRoutes.entrySet()) {
                if (path.startsWith(e.getKey())) { e.getValue().handle(ex, path); return; }
            }
            Req r = parse(ex, path);
            JsonObject env = new JsonObject();
            Handler h = path.equals("/stub/sms") ? this::smsHook : find(path, r);
            if (h == null) {
                refusal(env, NOT_FOUND, "no such endpoint: " + path);
                send(ex, 404, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
                return;
            }
            try {
                Object data;
                synchronized (store) {
                    r.user = store.userByToken(r.token);
                    data = h.handle(r);
                }
                if (rawRoutes.contains(path)) {
                    send(ex, 200, "application/json; charset=utf-8", GSON.toJson(data).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                env.addProperty("code", OK);
                env.addProperty("state", true);
                env.addProperty("message", "ok");
                env.add("data", data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
            } catch (Refused e) {
                refusal(env, e.code, e.getMessage());
            } catch (RuntimeException e) {
                refusal(env, BAD_INPUT, "bad request: " + e);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object smsHook(Req r) {
        String phone = r.need("phone");
        String code = lastSmsCode(phone);
        if (code == null) throw new Refused(NOT_FOUND, "no code was sent to " + phone);
        JsonObject o = new JsonObject();
        o.addProperty("phone", phone);
        o.addProperty("code", code);
        return o;
    }

    private static void refusal(JsonObject env, int code, String msg) {
        env.addProperty("code", code);
        env.addProperty("state", false);
        env.addProperty("message", msg);
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    // ---- request parsing: query, url-encoded form and multipart bodies all land in Req.params ----

    private static Req parse(HttpExchange ex, String path) throws IOException {
        Req r = new Req(ex.getRequestMethod(), path);
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) form(q, r);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) multipart(body, type, r);
        else if (body.length > 0 && !type.startsWith("application/json")) form(new String(body, StandardCharsets.UTF_8), r);
        List<String> tokens = r.params.getOrDefault("token", List.of());
        String t = tokens.isEmpty() ? null : tokens.get(tokens.size() - 1); // the session token is appended last
        if (t == null || t.isEmpty()) t = ex.getRequestHeaders().getFirst("token");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if ((t == null || t.isEmpty()) && auth != null) t = auth.replaceFirst("(?i)^bearer\\s+", "");
        r.token = t;
        return r;
    }

    private static void form(String s, Req r) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            r.params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    private static void multipart(byte[] body, String type, Req r) {
        int bi = type.indexOf("boundary=");
        if (bi < 0) return;
        String boundary = type.substring(bi + 9).replace("\"", "").split(";")[0].trim();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = Math.max(headEnd + 4, next - 2);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, dataEnd);
            String name = header(head, "name"), file = header(head, "filename");
            if (name != null) {
                if (file != null) {
                    String ct = "application/octet-stream";
                    for (String line : head.split("\r\n")) if (line.toLowerCase().startsWith("content-type:")) ct = line.substring(13).trim();
                    r.files.computeIfAbsent(name, x -> new ArrayList<>()).add(new Req.Upload(name, file, ct, data));
                } else {
                    r.params.computeIfAbsent(name, x -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String header(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- /img/<name>.png: a small solid-colour PNG whose colour follows from the name ----

    private synchronized byte[] png(String path) {
        return pngCache.computeIfAbsent(path, p -> {
            int rgb = p.hashCode() & 0xFFFFFF, w = 64, h = 64;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < h; y++) {
                raw.write(0);
                for (int x = 0; x < w; x++) { raw.write(rgb >> 16); raw.write((rgb >> 8) & 0xFF); raw.write(rgb & 0xFF); }
            }
            Deflater d = new Deflater();
            d.setInput(raw.toByteArray());
            d.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!d.finished()) z.write(buf, 0, d.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        });
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >>> 24), (byte) (c >>> 16), (byte) (c >>> 8), (byte) c});
    }
}
