// Part of the backend stand-in (stubs/backend): an answer sent without the JSON envelope
// (stored OSS objects, downloadable files, HTTP 404), with its own status, type and headers.
package com.talretix.backend;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Raw {
    public final int httpStatus;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Raw(int httpStatus, String contentType, byte[] body) {
        this.httpStatus = httpStatus;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    public Raw header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public static Raw notFound() {
        return new Raw(404, "text/plain; charset=utf-8", "Not Found".getBytes(StandardCharsets.UTF_8));
    }

    /** Content type for a file or object name, from its extension. */
    public static String typeOf(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (lower.endsWith(".json")) return "application/json; charset=utf-8";
        String t = URLConnection.guessContentTypeFromName(lower);
        if (t == null) return "application/octet-stream";
        return t.startsWith("text/") ? t + "; charset=utf-8" : t;
    }
}
