/*
 * Ties an RxJava subscription to an OkHttp call: dispose records the flag read by isDisposed and
 * cancels the call, so a blocking execute fails.
 */
package com.talretix.lexuelibrary.net.rxhttp;

import io.reactivex.disposables.Disposable;

import okhttp3.Call;

public class CallDisposable implements Disposable {
    private final Call call;
    private volatile boolean disposed;

    CallDisposable(Call call) {
        this.call = call;
    }

    @Override
    public void dispose() {
        disposed = true;
        call.cancel();
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
