/*
 * Holds the shared configuration for requests: base URL, OkHttp client, an optional disk cache,
 * and the hooks that process parameters and judge responses. ClientBuilder assembles it. get, post
 * and postJson start HttpBuilders bound to it, and requests and observables read their
 * collaborators back through the getters. Collaborators not supplied to the builder are created
 * lazily on first use, each at most once under a lock on the class.
 */
package com.talretix.lexuelibrary.net.rxhttp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;

public class HttpClient {
    private String baseUrl;
    private OkHttpClient okHttpClient;
    private ParamProcessor paramProcessor;
    private Gson gson;
    private ResponseHelper responseHelper;
    /**
     * Null when no cache was set; callers then skip both reading and writing the disk cache.
     */
    private DiskCache cache;

    private HttpClient(String baseUrl, OkHttpClient okHttpClient, DiskCache cache,
                       ParamProcessor paramProcessor,
                       ResponseHelper responseHelper) {
        this.baseUrl = baseUrl;
        this.okHttpClient = okHttpClient;
        this.cache = cache;
        this.responseHelper = responseHelper;
        this.paramProcessor = paramProcessor;
    }

    private HttpBuilder newBuilder() {
        return new HttpBuilder(this, baseUrl);
    }

    public HttpBuilder get(String url) {
        return newBuilder().get(url);
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Gson getGson() {
        // Gson is never passed in; a default instance is created the first time one is needed.
        if (gson == null) {
            synchronized (HttpClient.class) {
                if (gson == null) {
                    gson = new GsonBuilder().create();
                }
            }
        }

        return gson;
    }

    public HttpBuilder post(String url) {
        return newBuilder().post(url);
    }

    public HttpBuilder postJson(String path) {
        // Uses JsonBuilder, so the request body is sent as JSON instead of a form.
        return new JsonBuilder(this, this.baseUrl).post(path);
    }

    public ParamProcessor getParamProcessor() {
        if (paramProcessor == null) {
            synchronized (HttpClient.class) {
                if (paramProcessor == null) {
                    paramProcessor = new ParamProcessor();
                }
            }
        }

        return paramProcessor;
    }

    public ResponseHelper getResponseHelper() {
        if (responseHelper == null) {
            synchronized (HttpClient.class) {
                if (responseHelper == null) {
                    responseHelper = new ResponseHelper();
                }
            }
        }

        return responseHelper;
    }


    public DiskCache getCache() {
        return cache;
    }

    public static class ClientBuilder {
        String baseUrl;
        OkHttpClient okHttpClient;
        DiskCache cache;
        ResponseHelper responseHelper;
        ParamProcessor paramProcessor;

        public ClientBuilder setCache(DiskCache cache) {
            this.cache = cache;
            return this;
        }

        public ClientBuilder setParamProcessor(ParamProcessor processor) {
            paramProcessor = processor;
            return this;
        }

        public ClientBuilder setResponseHelper(ResponseHelper helper) {
            responseHelper = helper;
            return this;
        }

        public ClientBuilder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public ClientBuilder setOkHttpClient(OkHttpClient client) {
            this.okHttpClient = client;
            return this;
        }

        /**
         * Only the base URL is required. A missing OkHttp client is replaced with a default one,
         * while cache, processor and helper may stay null because the getters or callers handle
         * that.
         */
        public HttpClient build() {
            if (baseUrl == null) {
                throw new NullPointerException("The base url can not be empty");
            }
            if (okHttpClient == null) {
                okHttpClient = new OkHttpClient.Builder().build();
            }
            return new HttpClient(baseUrl, okHttpClient, cache, paramProcessor, responseHelper);
        }
    }
}
