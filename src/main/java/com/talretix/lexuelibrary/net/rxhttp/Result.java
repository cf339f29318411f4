/*
 * Pairs a response value with whether it came from the disk cache; getValue and body return the
 * same value.
 */
package com.talretix.lexuelibrary.net.rxhttp;

/**
 * 包装返回值，并标记它是否来自缓存
 **/
public class Result<T> {
    private T value;
    private boolean fromCache;

    public Result(T value, boolean fromCache) {
        this.value = value;
        this.fromCache = fromCache;
    }

    public boolean isFromCache() {
        return fromCache;
    }

    public T getValue() {
        return value;
    }

    public T body() {
        return value;
    }
}
