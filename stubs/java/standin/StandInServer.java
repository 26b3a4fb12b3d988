// Stand-in for the app's server (not the real server, which cannot be had here): a small HTTP
// server on 127.0.0.1:8319, JDK only, that keeps its data in memory and answers from it. It loads
// the files in stubs/seed/ at start. Tests start it in-process; start.sh runs it as a process.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {
    public static final int PORT = 8319;

    /** One endpoint: answers a request from the data. */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** A request: its method and path, and the query and form parameters (decoded). */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;

        Request(String method, String path, Map<String, String> query, Map<String, String> form) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
        }

        /** A parameter from the query, else from the form body, else "". */
        public String get(String name) {
            String v = query.get(name);
            if (v == null) v = form.get(name);
            return v == null ? "" : v;
        }
    }

    /** A reply of raw bytes (images) rather than text. */
    public static final class Bytes {
        final byte[] data;
        final String type;

        public Bytes(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    /** All the server knows, merged from the seed files: members, records, announcements and the rest. */
    public final Map<String, Object> data = new HashMap<>();
    /** Stored files (uploaded images), by path without the leading slash. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** The access log: method and path of each request, in order. */
    public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final HttpServer http;

    @SuppressWarnings("unchecked")
    private StandInServer(Path seedDir) throws IOException {
        try (java.util.stream.Stream<Path> seeds = Files.list(seedDir)) {
            for (Path seed : (Iterable<Path>) seeds.sorted()::iterator)
                merge(data, (Map<String, Object>) Json.parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
        }
        LoginEndpoints.register(this);
        ListingEndpoints.register(this);
        HomeEndpoints.register(this);
        RentEndpoints.register(this);
        AdEndpoints.register(this);
        ProfileEndpoints.register(this);
        ImageEndpoints.register(this);
        PickersEndpoints.register(this);
        HouseEndpoints.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server with fresh seed data. */
    public static StandInServer start() throws IOException {
        return new StandInServer(seedDir());
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stand-in server on http://127.0.0.1:" + PORT + "/");
    }

    private static Path seedDir() {
        for (Path p : new Path[]{Paths.get("stubs/seed"), Paths.get("../stubs/seed")})
            if (Files.isDirectory(p)) return p;
        throw new IllegalStateException("stubs/seed not found from " + Paths.get("").toAbsolutePath());
    }

    /** Merges seed into data: maps key by key, lists one after the other. */
    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> data, Map<String, Object> seed) {
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            Object old = data.get(e.getKey());
            if (old instanceof Map && e.getValue() instanceof Map)
                merge((Map<String, Object>) old, (Map<String, Object>) e.getValue());
            else if (old instanceof List && e.getValue() instanceof List)
                ((List<Object>) old).addAll((List<Object>) e.getValue());
            else
                data.put(e.getKey(), e.getValue());
        }
    }

    /** Registers an endpoint under its path, e.g. "app/Realty_Login" or "api/check/common/json/". */
    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) data.computeIfAbsent(key, k -> new ArrayList<>());
    }

    /** The stored listings of a type (HD house, HF land, HI rent), each keyed by <type>01..<type>04. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> records(String type) {
        Map<String, Object> all = (Map<String, Object>) data.computeIfAbsent("records", k -> new HashMap<>());
        return (List<Map<String, Object>>) all.computeIfAbsent(type, k -> new ArrayList<>());
    }

    /** The member whose USERID and USERPASSWORD (MD5 hex) the request carries, or null. */
    public Map<String, Object> member(Request r) {
        for (Map<String, Object> m : list("members"))
            if (m.get("USERID").equals(r.get("USERID")) && m.get("USERPASSWORD").equals(r.get("USERPASSWORD")))
                return m;
        return null;
    }

    /** "0" when the request's credentials fail, "9" when that member is suspended, else null. */
    public String denied(Request r) {
        Map<String, Object> m = member(r);
        if (m == null) return "0";
        return "Y".equals(m.get("suspended")) ? "9" : null;
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "text/html; charset=utf-8";
        try {
            // The raw text of the request target: a path that starts "//" would parse as a host.
            String raw = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/").substring(1);
            String rawQuery = ex.getRequestURI().getRawQuery();
            Map<String, String> form = params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            Request r = new Request(ex.getRequestMethod(), URLDecoder.decode(raw, "UTF-8"),
                    params(rawQuery == null ? "" : rawQuery), form);
            requests.add(r.method + " " + r.path);
            Endpoint e = find(r.path);
            Object reply = e == null ? null : e.handle(r);
            if (reply == null) {
                status = 404;
                out = "not found".getBytes(StandardCharsets.UTF_8);
            } else if (reply instanceof Bytes) {
                out = ((Bytes) reply).data;
                type = ((Bytes) reply).type;
            } else {
                out = (reply instanceof String ? (String) reply : Json.write(reply)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The endpoint registered for the path, or for the longest registered prefix of it. */
    private Endpoint find(String path) {
        Endpoint e = routes.get(path);
        for (int i = path.lastIndexOf('/'); e == null && i >= 0; i = path.lastIndexOf('/', i - 1))
            e = routes.get(path.substring(0, i + 1));
        return e;
    }

    static Map<String, String> params(String text) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), decode(v));
        }
        return m;
    }

    /** URL-decodes a value; one the client sent unencoded and that does not decode stays as it is. */
    private static String decode(String v) {
        try {
            return URLDecoder.decode(v, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return v;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toByteArray();
    }
}
