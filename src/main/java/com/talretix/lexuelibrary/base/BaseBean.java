package com.talretix.lexuelibrary.base;

/**
 * The backend's envelope: status (200 means success) and msg. Each bean adds its own data field.
 */
public class BaseBean {
    private int status;
    private String msg;

    public boolean isSuccessful() {
        return status == 200;
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String info() {
        return getClass().getSimpleName() + "{status=" + status + ", msg='" + msg + "'}";
    }
}
