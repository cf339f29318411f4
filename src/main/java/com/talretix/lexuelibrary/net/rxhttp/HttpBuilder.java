/*
 * Collects the parts of one request through chained setters and passes them to HttpRequest.create
 * when a call or Observable is requested. HttpClient creates the builder and sets the method and
 * relative URL. queryParams is passed as the request's path-parameter map, so its entries fill
 * {key} placeholders in the URL. bodyParams become the GET query string or the POST form.
 */
package com.talretix.lexuelibrary.net.rxhttp;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 构造一个 http 请求
 */
public class HttpBuilder {
    protected HttpClient client;
    // 默认是不缓存的
    protected boolean cacheable;
    protected Map<String, Object> queryParams;
    protected Method method;
    protected String url;
    protected String baseUrl;
    protected String body;
    protected Map<String, Object> bodyParams;
    protected Map<String, String> headers;

    private HttpBuilder() {
    }

    HttpBuilder(HttpClient client, String baseUrl) {
        this.baseUrl = baseUrl;
        this.client = client;
    }

    HttpBuilder get(String url) {
        this.method = Method.GET;
        this.url = url;
        return this;
    }

    /**
     * The map is created on first use; a repeated key overwrites the earlier value.
     */
    public HttpBuilder addQueryParam(String key, Object value) {
        if (queryParams == null) {
            queryParams = new HashMap<>();
        }
        queryParams.put(key, value);
        return this;
    }

    private HttpObservable createObservable() {
        return new HttpObservable(client, buildRequest());
    }

    public HttpBuilder setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
        return this;
    }

    /**
     * Each call builds a new HttpRequest from the builder's current fields.
     */
    public <T> Observable<Result<T>> asClass(Class<T> clazz) {
        return createObservable().asClass(clazz);
    }

    public Call buildCall() {
        return buildRequest().buildCall();
    }

    HttpBuilder post(String url) {
        this.method = Method.POST;
        this.url = url;
        return this;
    }

    public HttpBuilder addBodyParam(String key, Object value) {
        if (bodyParams == null) {
            bodyParams = new HashMap<>();
        }
        bodyParams.put(key, value);
        // A path such as "detail/{id}" takes the same value in its placeholder.
        if (url != null && url.contains("{" + key + "}")) {
            addQueryParam(key, value);
        }
        return this;
    }

    /**
     * JsonBuilder overrides this to build a JSON request from the same fields.
     */
    protected HttpRequest buildRequest() {
        return HttpRequest.create(method, baseUrl, url, cacheable, queryParams, body, bodyParams, headers, client);
    }

    enum Method {
        GET, POST, HEAD, PUT, PATCH, DELETE
    }
}
