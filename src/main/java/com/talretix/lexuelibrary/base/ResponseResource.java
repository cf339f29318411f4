/*
 * Built only through the static factories. success and error take a page, and their one-argument
 * overloads default it to 1; loading always uses page 1. The getters with other names return the
 * same resp or error field. isFirstPage and isRefresh make the same test, page == 1.
 */
package com.talretix.lexuelibrary.base;

/**
 * One observed stage of a request: its state, the response on success, the error on failure, and
 * the page it was for (1 = first page, or a refresh).
 */
public class ResponseResource<T> {
    private final State state;
    private final T resp;
    private final Throwable error;
    /**
     * Because loading() always sets page 1, a loading entry reports isFirstPage() as true even
     * while, say, page 3 is being fetched.
     */
    private final int page;
    /**
     * The only field that can change: setExtra on an instance is seen by everyone who holds that
     * same instance.
     */
    private Object extra;

    private ResponseResource(State state, T resp, Throwable error, int page) {
        this.state = state;
        this.resp = resp;
        this.error = error;
        this.page = page;
    }

    public static <T> ResponseResource<T> success(T resp) {
        return success(resp, 1);
    }

    public static <T> ResponseResource<T> success(T resp, int page) {
        return new ResponseResource<>(State.SUCCESS, resp, null, page);
    }

    public static <T> ResponseResource<T> loading() {
        return new ResponseResource<>(State.PROGRESSING, null, null, 1);
    }

    public static <T> ResponseResource<T> progressing() {
        return loading();
    }

    public static <T> ResponseResource<T> error(Throwable error) {
        return error(error, 1);
    }

    public static <T> ResponseResource<T> error(Throwable error, int page) {
        return new ResponseResource<>(State.FAILED, null, error, page);
    }

    public static <T> ResponseResource<T> failed(Throwable error) {
        return error(error);
    }

    public static <T> ResponseResource<T> failure(Throwable error) {
        return error(error);
    }

    public State getState() {
        return state;
    }

    public T getResp() {
        return resp;
    }

    public T getData() {
        return resp;
    }

    public T getContent() {
        return resp;
    }

    public T getResponse() {
        return resp;
    }

    public Throwable getError() {
        return error;
    }

    public Throwable getException() {
        return error;
    }

    /**
     * Null for success and loading entries; for a failure it is the error's own message, which may
     * itself be null.
     */
    public String getMessage() {
        return error == null ? null : error.getMessage();
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public boolean isFirstPage() {
        return page == 1;
    }

    public boolean isRefresh() {
        return page == 1;
    }
}
