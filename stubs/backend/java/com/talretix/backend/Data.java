// Part of the backend stand-in (stubs/backend): the one data file data.json (students, version
// info, downloadable files, ...), loaded with Gson from the path in system property "backend.data"
// (default stubs/backend/data.json, relative to the working directory), with lookup helpers.
package com.talretix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

public final class Data {
    private final JsonObject root;

    public Data(JsonObject root) {
        this.root = root;
    }

    public static Data load() {
        String path = System.getProperty("backend.data", "stubs/backend/data.json");
        try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return new Data(JsonParser.parseReader(r).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("backend data not readable: " + path, e);
        }
    }

    public JsonObject root() {
        return root;
    }

    /** The top-level object {@code name}, or an empty one. */
    public JsonObject obj(String name) {
        JsonElement e = root.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** The top-level array {@code name}, or an empty one. */
    public JsonArray list(String name) {
        JsonElement e = root.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** The first object in array {@code listName} whose {@code field} equals {@code value} as text. */
    public JsonObject find(String listName, String field, String value) {
        return find(list(listName), field, value);
    }

    public static JsonObject find(JsonArray list, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : list) {
            if (e.isJsonObject() && value.equals(str(e.getAsJsonObject(), field))) return e.getAsJsonObject();
        }
        return null;
    }

    /** A student by any of its fields (phone, userid, unionid, ...). */
    public JsonObject student(String field, String value) {
        return find("students", field, value);
    }

    /** Bytes of file {@code name} of the "files" map: its text in UTF-8, or decoded when it starts with "base64:". */
    public byte[] file(String name) {
        JsonElement e = obj("files").get(name);
        if (e == null || !e.isJsonPrimitive()) return null;
        String s = e.getAsString();
        return s.startsWith("base64:") ? Base64.getMimeDecoder().decode(s.substring(7))
                : s.getBytes(StandardCharsets.UTF_8);
    }

    /** A member as text (null when absent or JSON null). */
    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int num(JsonObject o, String field, int def) {
        String s = str(o, field);
        try {
            return s == null ? def : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
