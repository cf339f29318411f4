// Part of the backend stand-in (stubs/backend): one request as the handlers see it: method, path,
// {name} path params, merged params (query string, form or JSON body, and the decoded
// "encrypt_data" JSON), headers, body, and the logged-in student behind the Authorization token.
package com.talretix.backend;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.util.Map;

public final class Req {
    private final BackendServer server;
    private final String method;
    private final String path;
    private final Map<String, String> pathParams;
    private final JsonObject params;
    private final Headers headers;
    private final byte[] body;
    private final boolean encoded;

    Req(BackendServer server, String method, String path, Map<String, String> pathParams,
        JsonObject params, Headers headers, byte[] body, boolean encoded) {
        this.server = server;
        this.method = method;
        this.path = path;
        this.pathParams = pathParams;
        this.params = params;
        this.headers = headers;
        this.body = body;
        this.encoded = encoded;
    }

    public BackendServer server() { return server; }
    public Data data() { return server.data(); }
    public State state() { return server.state(); }
    public String baseUrl() { return server.baseUrl(); }
    public String method() { return method; }
    /** The path without leading slash, e.g. "api/student/standard". */
    public String path() { return path; }
    public String pathParam(String name) { return pathParams.get(name); }
    public JsonObject params() { return params; }
    public byte[] body() { return body; }
    /** True when the request carried its params in "encrypt_data" (the answer is then encoded too). */
    public boolean encoded() { return encoded; }

    public String header(String name) {
        return headers.getFirst(name);
    }

    /** A param as text: strings and numbers as they are, arrays and objects as their JSON; null when absent. */
    public String param(String name) {
        return Data.str(params, name);
    }

    public String param(String name, String def) {
        String v = param(name);
        return v == null ? def : v;
    }

    public int intParam(String name, int def) {
        return Data.num(params, name, def);
    }

    /** The Authorization header, without a "Bearer " prefix; null when absent or empty. */
    public String token() {
        String t = header("Authorization");
        if (t != null && t.regionMatches(true, 0, "Bearer ", 0, 7)) t = t.substring(7);
        return t == null || t.trim().isEmpty() ? null : t.trim();
    }

    /** The student whose current token came with the request, or null. */
    public JsonObject user() {
        return state().student(token());
    }

    public JsonObject requireUser() throws ApiError {
        JsonObject u = user();
        if (u == null && state().ended(token())) throw new ApiError(1003, "账号已在其他设备登录");
        if (u == null) throw new ApiError(401, "登录已过期");
        return u;
    }
}
