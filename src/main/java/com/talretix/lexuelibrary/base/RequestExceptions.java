package com.talretix.lexuelibrary.base;

public class RequestExceptions {
    /**
     * The error for an envelope whose status is not a success, carrying its msg.
     */
    public static RequestException errorResponse(String msg) {
        return new RequestException(msg);
    }
}
