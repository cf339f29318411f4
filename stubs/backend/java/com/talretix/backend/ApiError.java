// Part of the backend stand-in (stubs/backend): a refused request, answered (HTTP 200) as the
// envelope {"status":status,"msg":msg}.
package com.talretix.backend;

public class ApiError extends Exception {
    public final int status;

    public ApiError(int status, String msg) {
        super(msg);
        this.status = status;
    }
}
