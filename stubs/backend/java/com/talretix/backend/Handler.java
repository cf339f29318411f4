// Part of the backend stand-in (stubs/backend): one endpoint's work. The returned object becomes the
// "data" of the {"status":200,"msg":"成功","data":...} envelope; a Raw is sent as it is.
package com.talretix.backend;

public interface Handler {
    Object handle(Req req) throws ApiError;
}
