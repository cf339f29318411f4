/*
 * Collects the parts of one HTTP request through chained calls and passes them to
 * HttpRequest.create when a result is requested. get or post sets the method and relative url,
 * addParam and addBodyParam fill maps, and setSync stores a flag. asClass wraps the built request
 * in an HttpObservable sharing the same config, while call returns the request's newCall result.
 * If neither get nor post was called first, method is still null when handed to
 * HttpRequest.create.
 */
package com.talretix.lexuelibrary.rxhttp;

import io.reactivex.q;

import java.util.HashMap;
import java.util.Map;

public class HttpBuilder {

    protected String baseUrl;
    protected String url;
    protected Method method;
    protected HttpConfig config;
    private HttpBuilder() {
    }

    protected Map<String, Object> params;
    protected Map<String, Object> bodyParams;
    protected Map<String, String> headers;
    protected boolean sync;


    /**
     * baseUrl and config stay fixed for every request built from this instance.
     */
    HttpBuilder(HttpConfig config, String baseUrl) {
        this.baseUrl = baseUrl;
        this.config = config;
    }


    HttpBuilder get(String url) {
        this.method = Method.GET;
        this.url = url;
        return this;
    }

    /**
     * The map is created on first use, so params stays null when nothing is added; a repeated key
     * replaces the earlier value.
     */
    public HttpBuilder addParam(String key, Object value) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
        return this;
    }

    public HttpBuilder setSync(boolean isSync) {
        this.sync = isSync;
        return this;
    }

    public <T> q<HttpResult<T>> asClass(Class<T> clazz) {
        HttpObservable observable = buildObservable();
        return observable.asClass(clazz);
    }

    public okhttp3.e call() {
        HttpRequest request = buildRequest();
        return request.newCall();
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
        return this;
    }

    enum Method {
        GET, POST, HEAD, PUT, PATCH, DELETE
    }

    protected HttpRequest buildRequest() {

        HttpRequest request = HttpRequest.create(method, baseUrl, url, sync, params, bodyParams, headers, config);
        return request;
    }


    private HttpObservable buildObservable() {
        HttpObservable observable = new HttpObservable(config, buildRequest());
        return observable;

    }


}
