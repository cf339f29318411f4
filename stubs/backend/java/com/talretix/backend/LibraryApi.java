// Part of the backend stand-in (stubs/backend): the library-level endpoints: OSS object PUT/GET
// (path style, /<bucket>/<object key>, as the Aliyun OSS SDK sends it to an IP endpoint), the
// downloadable files of data.json, version update info, the pass marks, the STS token and crash reports.
package com.talretix.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;

public final class LibraryApi implements Module {

    @Override
    public void register(BackendServer s) {
        s.route("GET", "files/{name}", this::file);
        s.route("GET", "api/version/update", this::versionUpdate);
        s.route("GET", "api/student/standard", req -> {
            req.requireUser();
            return req.data().obj("standard");
        });
        s.route("GET", "api/aliyun/stsToken", req -> {
            JsonObject t = new JsonObject();
            t.addProperty("accessKeyId", "STS." + State.randomHex(8));
            t.addProperty("accessKeySecret", State.randomHex(16));
            t.addProperty("securityToken", Base64.getEncoder().encodeToString(State.randomHex(32).getBytes(StandardCharsets.UTF_8)));
            t.addProperty("expiration", Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString());
            return t;
        });
        // Crash reports (CrashReport's server URL points here): received, not read.
        s.routeOwnBody("POST", "bugly", req -> new Raw(200, "application/octet-stream", null));
        // Any other path outside api/ is an OSS object: the SDK's signing headers are not checked.
        s.route("PUT", "{key*}", this::putObject);
        s.route("GET", "{key*}", req -> {
            Raw o = req.path().startsWith("api/") ? null : req.state().object(req.path());
            return o == null ? Raw.notFound() : o;
        });
    }

    private Object putObject(Req req) {
        String key = req.path();
        if (key.startsWith("api/")) return Raw.notFound();
        String type = req.header("Content-Type");
        if (type == null || type.startsWith("application/octet-stream")) type = Raw.typeOf(key);
        byte[] md5 = digest(req.body());
        String etag = "\"" + hex(md5).toUpperCase() + "\"";
        String crc = Long.toUnsignedString(crc64(req.body()));
        req.state().putObject(key, new Raw(200, type, req.body()).header("ETag", etag).header("x-oss-hash-crc64ecma", crc));
        return new Raw(200, "application/xml", null).header("ETag", etag).header("x-oss-hash-crc64ecma", crc)
                .header("Content-MD5", Base64.getEncoder().encodeToString(md5))
                .header("x-oss-request-id", State.randomHex(12).toUpperCase());
    }

    private Object file(Req req) {
        String name = req.pathParam("name");
        byte[] bytes = req.data().file(name);
        if (bytes != null) return new Raw(200, Raw.typeOf(name), bytes);
        Raw uploaded = req.state().object("files/" + name);
        return uploaded == null ? Raw.notFound() : uploaded;
    }

    /** The newest version when the app's "versioncode" is older; no data when it is up to date. */
    private Object versionUpdate(Req req) throws ApiError {
        JsonObject v = req.data().obj("version");
        if (req.intParam("versioncode", 0) >= Data.num(v, "versionCode", 0)) return null;
        String name = Data.str(v, "file");
        byte[] bytes = name == null ? null : req.data().file(name);
        if (bytes == null) throw new ApiError(500, "安装包不存在");
        String url = req.baseUrl() + "files/" + name;
        JsonObject d = new JsonObject();
        d.addProperty("version", Data.str(v, "version"));
        d.addProperty("updateDescribe", Data.str(v, "updateDescribe"));
        d.addProperty("updateType", Data.num(v, "updateType", 0));
        d.addProperty("clientType", Data.num(v, "clientType", 1));
        d.addProperty("packageUrl", url);
        d.addProperty("downloadLink", url);
        d.addProperty("contentMd5", hex(digest(bytes)));
        return d;
    }

    static byte[] digest(byte[] bytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(bytes);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** CRC-64/ECMA-182 as OSS reports it (reflected, initial and final value all ones). */
    static long crc64(byte[] bytes) {
        long crc = -1L;
        for (byte b : bytes) {
            crc ^= b & 0xff;
            for (int k = 0; k < 8; k++) crc = (crc >>> 1) ^ ((crc & 1) != 0 ? 0xC96C5795D7870F42L : 0);
        }
        return ~crc;
    }
}
