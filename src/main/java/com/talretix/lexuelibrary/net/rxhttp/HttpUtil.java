/*
 * Static helpers shared by the request and the observable: filling path placeholders, and reading
 * a response body fully into memory so it can be written to the disk cache and also returned to
 * the caller.
 */
package com.talretix.lexuelibrary.net.rxhttp;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class HttpUtil {

    /**
     * 路径参数，较为少见，但支持。比如 Get by path。
     */
    public static String applyPathParams(String url, Map<String, Object> pathParams) {
        // A null or empty map leaves the URL as it is; otherwise each entry in turn replaces every
        // "{key}", so "user/{id}" with {id=7} becomes "user/7".
        if (pathParams != null) {
            if (pathParams.isEmpty()) {
                return url;
            }
            Set<Map.Entry<String, Object>> entrySet = pathParams.entrySet();
            for (Map.Entry<String, Object> entry : entrySet) {
                String key = entry.getKey();
                String value = entry.getValue().toString();
                url = replacePlaceholder(url, key, value);
            }
        }
        return url;
    }

    private static String replacePlaceholder(String url, String key, String value) {
        if (url == null) {
            return null;
        }
        String identity = "{" + key + "}";
        return url.replace(identity, value);
    }

    /**
     * Read the body and possibly cache it to disk.
     * <p>
     * This method should be called on the background thread.
     */
    public static ResponseBody readAndCache(HttpClient client, HttpRequest request, Response response)
            throws IOException {
        // Read the bytes first
        ResponseBody body = response.body();
        Buffer buffer = new Buffer();
        body.source().readAll(buffer);

        if (request.isCacheable() && client.getResponseHelper().isSuccessful(response)) {
            // Write the value to disk and replace body
            DiskCache diskCache = client.getCache();
            if (diskCache != null) {
                // The cache gets a clone because put consumes its source; the original buffer
                // stays full for the body returned below.
                diskCache.put(
                        request.getUrl(),
                        ResponseBody.create(body.contentType(), buffer.size(), buffer.clone())
                );
            }
        }

        // The returned body keeps the response's own content type and declared length.
        return ResponseBody.create(body.contentType(), body.contentLength(), buffer);
    }

}
