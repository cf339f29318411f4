package com.talretix.lexuelibrary.base;

/**
 * A request the backend refused; the message is meant for the user.
 */
public class RequestException extends RuntimeException {
    public RequestException(String message) {
        super(message);
    }
}
