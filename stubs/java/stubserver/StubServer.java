// STAND-IN: part of the server stand-in (stubs/), which answers the app's API on this machine.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's API server (not a copy of any real server): a small HTTP server on this
 * machine's loopback that answers the app's endpoints from its own data. The data is a JSON file
 * named at start; it is held in memory and changed by the calls that change something. Each answer is
 * the envelope the app's ApiRequest reads: {"code": "0" or an error code, "msg": text, "data": ...}.
 * Files under the data file's folder "files/" are served at /files/NAME; the text {host} in any answer
 * becomes this server's address.
 *
 * Run on its own: java stubserver.StubServer [data file] [port] (defaults: stubs/data/server-data.json, 18089).
 */
public class StubServer {
    public static final int DEFAULT_PORT = 18089;
    public static final String DEFAULT_DATA = "stubs/data/server-data.json";

    /** An endpoint: returns the answer's data (a JsonElement, a String, or null for none). */
    public interface Endpoint {
        Object handle(Call call) throws Failure;
    }

    /** A failed call: the envelope carries its code, message and (optional) data. */
    public static class Failure extends Exception {
        final String code;
        final Object data;

        public Failure(String code, String msg) {
            this(code, msg, null);
        }

        public Failure(String code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    /** An answer that is not an envelope, such as a web page. */
    public static class Raw {
        final String contentType;
        final byte[] body;

        public Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** An uploaded file. */
    public static class Upload {
        public final String fileName;
        public final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** One request: its form and query parameters, uploaded files and the logged-in user. */
    public class Call {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, Upload> files = new HashMap<>();
        final String loginUser;
        final String loginPwd;

        Call(String loginUser, String loginPwd) {
            this.loginUser = loginUser;
            this.loginPwd = loginPwd;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** @return the user whose stored phone and password came with the request, or null */
        public JsonObject user() {
            return UserApi.find(StubServer.this, loginUser, loginPwd);
        }

        public JsonObject requireUser() throws Failure {
            JsonObject user = user();
            if (user == null) {
                throw new Failure("-3", "请先登录");
            }
            return user;
        }
    }

    private final File dataFile;
    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    /** All of the server's data. */
    public JsonObject data;

    public StubServer(File dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        reset();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::serve);
        UserApi.register(this);
        HomeApi.register(this);
        KeyApi.register(this);
        ProfileApi.register(this);
        OrderApi.register(this);
        CarApi.register(this);
        MoneyApi.register(this);
    }

    /** Loads the data file again, dropping every change made since. */
    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Registers an endpoint at the path of one of the app's API addresses. */
    public void on(String apiUrl, Endpoint endpoint) {
        endpoints.put(URI.create(apiUrl).getPath(), endpoint);
    }

    /** @return the first entry of the data's list whose key has this value, or null */
    public JsonObject find(String list, String key, String value) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has(key) && item.get(key).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    /** Registers an endpoint that answers with one top-level part of the data as it is now. */
    public void onData(String apiUrl, final String key) {
        on(apiUrl, call -> data.get(key));
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String host() {
        return "http://localhost:" + http.getAddress().getPort();
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                File file = new File(new File(dataFile.getParentFile(), "files"), new File(path).getName());
                reply(exchange, 200, file.isFile() ? "image/png" : "text/plain", file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
                return;
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                reply(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call call = new Call(exchange.getRequestHeaders().getFirst("X-Login-User"), exchange.getRequestHeaders().getFirst("X-Login-Pwd"));
            parseQuery(exchange.getRequestURI().getRawQuery(), call.params);
            readBody(exchange, call);
            JsonObject envelope = new JsonObject();
            Object result;
            try {
                result = endpoint.handle(call);
                envelope.addProperty("code", "0");
                envelope.addProperty("msg", "成功");
            } catch (Failure failure) {
                result = failure.data;
                envelope.addProperty("code", failure.code);
                envelope.addProperty("msg", failure.getMessage());
            }
            if (result instanceof Raw) {
                reply(exchange, 200, ((Raw) result).contentType, ((Raw) result).body);
                return;
            }
            if (result != null) {
                envelope.add("data", result instanceof JsonElement ? (JsonElement) result : new Gson().toJsonTree(result));
            }
            String text = envelope.toString().replace("{host}", host());
            reply(exchange, 200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static void parseQuery(String query, Map<String, String> params) {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            return text;
        }
    }

    private static void readBody(HttpExchange exchange, Call call) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        byte[] body = out.toByteArray();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), call);
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), call.params);
        }
    }

    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 0 ? args[0] : DEFAULT_DATA);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
        StubServer server = new StubServer(data, port);
        server.start();
        System.out.println("Server stand-in at " + server.host() + ", data " + data);
    }
}
