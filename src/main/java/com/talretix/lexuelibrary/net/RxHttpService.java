/*
 * Holds one static HttpClient that init builds from its parts; get, post and postJson hand back
 * that client's HttpBuilder for the path, and callers chain parameters, the cache flag and asClass
 * onto it. Calling them before init throws a NullPointerException on the null client. Calling init
 * again replaces the client for every later call.
 */
package com.talretix.lexuelibrary.net;

import android.content.Context;

import com.talretix.lexuelibrary.net.rxhttp.DiskCache;
import com.talretix.lexuelibrary.net.rxhttp.HttpBuilder;
import com.talretix.lexuelibrary.net.rxhttp.HttpClient;
import com.talretix.lexuelibrary.net.rxhttp.ParamProcessor;
import com.talretix.lexuelibrary.net.rxhttp.ResponseHelper;

import okhttp3.OkHttpClient;

/**
 * The app's one HttpClient behind static calls: init once, then get/post/postJson a path relative
 * to the base URL.
 */
public class RxHttpService {
    private static HttpClient client;

    public static void init(Context context, String baseUrl, OkHttpClient okHttpClient, DiskCache cache,
                            ParamProcessor paramProcessor, ResponseHelper responseHelper) {
        client = new HttpClient.ClientBuilder()
                .setBaseUrl(baseUrl)
                .setOkHttpClient(okHttpClient)
                .setCache(cache)
                .setParamProcessor(paramProcessor)
                .setResponseHelper(responseHelper)
                .build();
    }

    public static HttpBuilder get(String path) {
        return client.get(path);
    }

    public static HttpBuilder post(String path) {
        return client.post(path);
    }

    public static HttpBuilder postJson(String path) {
        return client.postJson(path);
    }
}
