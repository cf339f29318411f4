// Part of the backend stand-in (stubs/backend): what the server keeps in memory while it runs:
// login tokens (and those a newer login of the same student ended; they may also run out), stored objects (OSS uploads), and per-owner slots (answers, progress, codes...).
package com.talretix.backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public final class State {
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, JsonObject> tokens = new ConcurrentHashMap<>();
    private final Set<String> ended = ConcurrentHashMap.newKeySet();
    private final Map<String, Raw> objects = new ConcurrentHashMap<>();
    private final Map<String, Object> slots = new ConcurrentHashMap<>();

    /** Issues a new random token for the student; it stays valid until logout, the student's next login or it runs out. */
    public synchronized String login(JsonObject student) {
        tokens.entrySet().removeIf(t -> t.getValue() == student && ended.add(t.getKey()));
        String token = randomHex(16);
        tokens.put(token, student);
        return token;
    }

    /** True when the token was taken over by a newer login of its student (logged in elsewhere). */
    public boolean ended(String token) {
        return token != null && ended.contains(token);
    }

    /** The student's sessions run out: their tokens are no longer known (answered 401). */
    public synchronized void expire(JsonObject student) {
        tokens.values().removeIf(s -> s == student);
    }

    public void logout(String token) {
        if (token != null) tokens.remove(token);
    }

    /** The student the token was issued to, or null. */
    public JsonObject student(String token) {
        return token == null ? null : tokens.get(token);
    }

    public void putObject(String path, Raw object) {
        objects.put(path, object);
    }

    public Raw object(String path) {
        return objects.get(path);
    }

    /**
     * The value kept under (owner, key), made by init on first use. Owner is a student's userid for
     * per-user state, or any other name (e.g. a phone number) for state without a login.
     */
    @SuppressWarnings("unchecked")
    public <T> T slot(String owner, String key, Supplier<T> init) {
        return (T) slots.computeIfAbsent(owner + "\u0000" + key, k -> init.get());
    }

    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
