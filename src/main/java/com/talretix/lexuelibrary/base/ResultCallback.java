package com.talretix.lexuelibrary.base;

/**
 * Progress (0..1), then either the result or the error.
 */
public interface ResultCallback<T> {
    void onProgress(float progress);

    void onSuccess(T result);

    void onError(Exception e);
}
