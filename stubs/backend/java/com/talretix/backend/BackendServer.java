// Part of the backend stand-in (stubs/backend): the HTTP server (JDK httpserver on 127.0.0.1) that
// stands for the app's backend: routes "METHOD path/{param}" to the areas' handlers, reads params
// (query, form, JSON, "encrypt_data" = Base64 of the JSON) and answers in the envelope
// {"status":..,"msg":..,"data":..}, Base64-encoded as {"encrypt_data":..} when the request was.
// Run alone: java -cp <classes>:<gson jar> com.talretix.backend.BackendServer [port]
package com.talretix.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    /** The areas of endpoints, one module each. */
    static final Module[] MODULES = {new LibraryApi(), new AccountApi(), new UiApi(), new ExercisesApi(), new ExamApi(), new LiveApi(), new MistakeApi(), new LessonApi()};

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Data data;
    private final State state = new State();
    private final List<Route> routes = new ArrayList<>();
    private final List<Route> fallbacks = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;

    private static final class Route {
        final String method;
        final String[] parts;
        final Handler handler;
        boolean ownBody;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.parts = pattern.split("/");
            this.handler = handler;
        }

        /** Path params when the path fits; "{name*}" as the last part takes the rest of the path. */
        Map<String, String> match(String method, String[] path) {
            if (!this.method.equals(method)) return null;
            Map<String, String> found = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String p = parts[i];
                boolean param = p.startsWith("{") && p.endsWith("}");
                if (param && p.endsWith("*}") && i == parts.length - 1 && i < path.length) {
                    found.put(p.substring(1, p.length() - 2), String.join("/", Arrays.copyOfRange(path, i, path.length)));
                    return found;
                }
                if (i >= path.length) return null;
                if (param) found.put(p.substring(1, p.length() - 1), path[i]);
                else if (!p.equals(path[i])) return null;
            }
            return parts.length == path.length ? found : null;
        }
    }

    public BackendServer(Data data) {
        this.data = data;
        for (Module m : MODULES) m.register(this);
    }

    /** Starts a server on 127.0.0.1 with data.json loaded; port 0 takes a free port. */
    public static BackendServer start(int port) {
        BackendServer s = new BackendServer(Data.load());
        s.listen(port);
        return s;
    }

    private void listen(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend cannot listen on port " + port, e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }
    public Data data() { return data; }
    public State state() { return state; }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Registers a handler; the pattern has no leading slash, e.g. "api/student/detail/{id}". */
    public void route(String method, String pathPattern, Handler h) {
        (pathPattern.contains("*}") ? fallbacks : routes).add(new Route(method, pathPattern, h));
    }

    /** Registers a handler whose request body is its own (an SDK's binary upload): it is not read as params. */
    public void routeOwnBody(String method, String pathPattern, Handler h) {
        Route r = new Route(method, pathPattern, h);
        r.ownBody = true;
        routes.add(r);
    }

    public void log(String line) {
        System.out.println("[backend] " + line);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            String[] segments = path.split("/");
            Route route = null;
            Map<String, String> pathParams = null;
            for (List<Route> list : List.of(routes, fallbacks)) {
                for (Route r : list) {
                    if (route == null && (pathParams = r.match(method, segments)) != null) route = r;
                }
            }
            JsonObject params = new JsonObject();
            addForm(params, ex.getRequestURI().getRawQuery());
            String type = route != null && route.ownBody ? "" : String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
            if (type.contains("form-urlencoded")) addForm(params, new String(body, StandardCharsets.UTF_8));
            if (type.contains("json") && body.length > 0) addJson(params, new String(body, StandardCharsets.UTF_8));
            boolean encoded = params.has("encrypt_data");
            if (encoded) addJson(params, decode(params.remove("encrypt_data").getAsString()));

            Object result;
            if (route == null) {
                result = Raw.notFound();
            } else {
                Req req = new Req(this, method, path, pathParams, params, ex.getRequestHeaders(), body, encoded);
                try {
                    Object out = route.handler.handle(req);
                    result = out instanceof Raw ? out : envelope(200, "成功", out);
                } catch (ApiError e) {
                    result = envelope(e.status, e.getMessage(), null);
                }
            }
            String answer;
            if (result instanceof JsonObject) {
                answer = GSON.toJson((JsonElement) result);
                String json = encoded ? GSON.toJson(Map.of("encrypt_data", encode(answer))) : answer;
                result = new Raw(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else {
                answer = ((Raw) result).body.length + " bytes";
            }
            Raw raw = (Raw) result;
            log(method + " /" + path + " " + params + " -> " + raw.httpStatus + " " + (answer.length() > 300 ? answer.substring(0, 300) + "..." : answer));
            send(ex, raw);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, new Raw(500, "application/json; charset=utf-8",
                    GSON.toJson(envelope(500, String.valueOf(e), null)).getBytes(StandardCharsets.UTF_8)));
        } finally {
            ex.close();
        }
    }

    private JsonObject envelope(int status, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        if (data != null) o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return o;
    }

    private static void send(HttpExchange ex, Raw raw) throws IOException {
        ex.getResponseHeaders().set("Content-Type", raw.contentType);
        raw.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        boolean noBody = raw.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(raw.httpStatus, noBody ? -1 : raw.body.length);
        if (!noBody) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(raw.body);
            }
        }
    }

    private static void addForm(JsonObject params, String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!k.isEmpty()) params.add(k, new JsonPrimitive(v));
        }
    }

    private static void addJson(JsonObject params, String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            if (e.isJsonObject()) e.getAsJsonObject().entrySet().forEach(m -> params.add(m.getKey(), m.getValue()));
        } catch (RuntimeException ignored) {
            // not JSON: no params from it
        }
    }

    /** Base64 (standard or URL-safe; a '+' turned into a space by form decoding is restored) to UTF-8 text. */
    public static String decode(String encoded) {
        String s = encoded.replace(' ', '+').replace('-', '+').replace('_', '/');
        return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
    }

    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at " + s.baseUrl());
    }
}
