/*
 * Turns the fields gathered by a builder into an OkHttp Call, and into the URL that identifies the
 * request in the disk cache. The constructor fixes the target URL once, filling path placeholders
 * and joining the path to the base URL. buildCall and getUrl both pass the body parameters through
 * the client's ParamProcessor. They use the result as the query string for GET or as a form body
 * for POST.
 */
package com.talretix.lexuelibrary.net.rxhttp;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpRequest {
    HttpClient client;
    HttpBuilder.Method method;
    boolean cacheable;
    Map<String, Object> params;
    Map<String, String> headers;
    /**
     * Holds the full target URL without a query string.
     */
    String path;
    String body;
    Map<String, Object> pathParams;
    String fullUrl; // used to identify the request

    HttpRequest(HttpBuilder.Method method, String baseUrl, String path, boolean cacheable, Map<String, Object>
            pathParams,
                String body, Map<String, Object> bodyParams, Map<String, String> headers, HttpClient client) {
        this.method = method;
        this.cacheable = cacheable;
        this.pathParams = pathParams;
        this.body = body;
        this.params = bodyParams;
        this.headers = headers;
        this.client = client;
        if (!TextUtils.isEmpty(path)) {
            path = HttpUtil.applyPathParams(path, pathParams);
            // With an empty path the base URL is used as is; otherwise the filled path is added to
            // it as one more path segment through Uri.Builder.
            baseUrl = new Uri.Builder().path(baseUrl).appendPath(path).build().getPath();
        }
        this.path = baseUrl;
    }

    private String stringify(Object value) {
        return String.valueOf(value);
    }

    private String appendQuery(String path, Map<String, Object> queryParams) {
        if (TextUtils.isEmpty(path)
                | queryParams == null) {
            return path;
        }
        if (queryParams.isEmpty()) {
            return path;
        }

        Uri.Builder builder = Uri.parse(path).buildUpon();
        for (String name : queryParams.keySet()) {
            builder.appendQueryParameter(name, stringify(queryParams.get(name)));
        }
        return builder.build().toString();
    }

    private RequestBody buildFormBody(Map<String, Object> params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null && !params.isEmpty()) {
            for (String key : params.keySet()) {
                builder.add(key, stringify(params.get(key)));
            }
        }
        return builder.build();
    }

    public static HttpRequest create(HttpBuilder.Method method, String baseUrl, String path, boolean cacheable, Map<String,
            Object> pathParams, String body, Map<String, Object> bodyParams, Map<String, String> headers, HttpClient
                                             client) {
        HttpRequest request = new HttpRequest(method, baseUrl, path, cacheable, pathParams, body, bodyParams,
                headers, client);
        return request;
    }

    final Call buildCall() {
        OkHttpClient okHttpClient = client.getOkHttpClient();
        ParamProcessor paramProcessor = client.getParamProcessor();
        Request.Builder requestBuilder = newRequestBuilder();

        Map<String, Object> params = paramProcessor.process(this.params);
        return newCall(okHttpClient, paramProcessor, requestBuilder, params);
    }

    protected Call newCall(OkHttpClient okHttpClient, ParamProcessor paramProcessor, Request.Builder requestBuilder,
                           Map<String, Object> params) {
        String url;
        // Methods other than GET and POST keep the builder as newRequestBuilder left it: the
        // target URL and headers, OkHttp's default method, and no parameters.
        switch (method) {
            case GET:
                url = appendQuery(path, params);
                requestBuilder.url(url).get();
                break;
            case POST:
                requestBuilder.post(buildFormBody(params));
                break;
            default:
                break;
        }
        return okHttpClient.newCall(requestBuilder.build());
    }

    Request.Builder newRequestBuilder() {
        Request.Builder builder = new Request.Builder().url(path);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    /**
     * The key is built once and kept in fullUrl. For POST it also carries the form parameters as a
     * query string, so different bodies get different cache entries.
     */
    String getUrl() {
        if (TextUtils.isEmpty(fullUrl)) {
            ParamProcessor paramProcessor = client.getParamProcessor();
            Map<String, Object> params = paramProcessor.process(this.params);
            fullUrl = appendQuery(path, params);
        }

        return fullUrl;
    }

    /**
     * Only GET and POST requests can use the disk cache, and only when the builder asked for it.
     */
    boolean isCacheable() {
        return cacheable &&
                (method == HttpBuilder.Method.GET
                        || method == HttpBuilder.Method.POST);
    }


}
