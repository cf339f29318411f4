/*
 * True for any RequestException, whether or not it carries a message.
 */
package com.talretix.lexuelibrary.base;

public class RequestUtils {
    public static boolean isRequestException(Throwable throwable) {
        return throwable instanceof RequestException;
    }
}
