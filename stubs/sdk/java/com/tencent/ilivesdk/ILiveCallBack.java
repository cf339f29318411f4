// Stand-in for the Tencent iLive SDK (com.tencent.ilivesdk): the result of an asynchronous call,
// delivered on the main thread.
package com.tencent.ilivesdk;

public interface ILiveCallBack<T> {
    void onSuccess(T data);

    void onError(String module, int errCode, String errMsg);
}
