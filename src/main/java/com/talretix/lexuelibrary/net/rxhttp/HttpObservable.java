/*
 * Performs one HTTP call per subscription and emits its body as Result<String>, optionally
 * preceded by the disk-cached body for the same URL. The call runs synchronously inside
 * subscribeActual on the subscribing thread, and the CallDisposable handed to the observer cancels
 * it. The cached value is marked fromCache true and the network value false. The network value is
 * skipped when it equals the cached one already emitted.
 */
package com.talretix.lexuelibrary.net.rxhttp;

import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 第一步真正执行 http 请求的地方。如果成功就返回一个 Observable。
 */
public class HttpObservable extends Observable<Result<String>> {
    private HttpRequest request;
    private HttpClient client;

    HttpObservable(HttpClient httpClient, HttpRequest request) {
        this.client = httpClient;
        this.request = request;
    }

    /**
     * 将 Json 字符串转换为 Java Bean
     */
    public <T> Observable<Result<T>> asClass(Class<T> clazz) {
        return client.getResponseHelper().toJson(client, this, clazz);
    }

    @Override
    protected void subscribeActual(Observer<? super Result<String>> observer) {
        HttpRequest request = this.request;
        Call call = request.buildCall();

        // The disposable reaches the observer before any work, so the observer can cancel the
        // blocking execute below.
        CallDisposable disposable = new CallDisposable(call);
        observer.onSubscribe(disposable);
        boolean emptyCache = true;
        String cache = null;
        DiskCache diskCache = client.getCache();
        if (diskCache != null
                && request.isCacheable()
                && !disposable.isDisposed()) {
            // If the cache exists and is valid
            ResponseBody cacheBody = diskCache.get(request.getUrl());
            if (cacheBody != null) {
                try {
                    cache = cacheBody.string();
                    // emptyCache takes shouldCache's answer; only when it is true is the cached
                    // string emitted and later compared with the network value.
                    emptyCache = client.getResponseHelper().shouldCache(cache);
                    if (emptyCache) {
                        observer.onNext(new Result<>(cache, true));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        boolean complete = false;
        try {
            // If disposed before executing, the IOException will raise
            Response response = call.execute();
            // If disposed while response is generating
            if (disposable.isDisposed()) {
                response.close();
                return;
            }
            ResponseBody body = HttpUtil.readAndCache(client, request, response);
            String value = body.string();
            // For example, an emitted cache of "a" and a network value of "a" give false, so only
            // onComplete follows. With no cache read, emptyCache stays true and cache stays null,
            // so any non-null value is emitted. If shouldCache returned false, the value is always
            // emitted.
            boolean shouldEmit = !emptyCache || !TextUtils.equals(cache, value);
            if (shouldEmit) {
                observer.onNext(new Result<>(value, false));
            }

            // Confirm it is disposed before dispatching data.
            if (disposable.isDisposed()) {
                return;
            }
            complete = true;
            observer.onComplete();
        } catch (Throwable t) {
            Exceptions.throwIfFatal(t);
            if (complete) {
                // The observer has already completed, so the error goes to the global handler
                RxJavaPlugins.onError(t);
            } else if (!disposable.isDisposed()) {
                try {
                    observer.onError(t);
                } catch (Throwable inner) {
                    Exceptions.throwIfFatal(inner);
                    RxJavaPlugins.onError(new CompositeException(t, inner));
                }
            }
        }
    }

}
