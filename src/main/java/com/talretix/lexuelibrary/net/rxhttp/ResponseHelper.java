/*
 * Hooks for turning response text into objects and for judging responses. Subclasses can override
 * shouldCache and isSuccessful to change what HttpObservable and HttpUtil do with cached and
 * network data.
 */
package com.talretix.lexuelibrary.net.rxhttp;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Response;

public class ResponseHelper {

    /**
     * 将服务器返回的数据转换为 Java Bean
     */
    public <T> Observable<Result<T>> toJson(final HttpClient client, Observable<Result<String>>
            source, final Class<T> clazz) {
        return source.map(new Function<Result<String>, Result<T>>() {
            @Override
            public Result<T> apply(Result<String> stringResult) {
                String jsonStr = stringResult.getValue();
                Object object = client.getGson().fromJson(jsonStr, clazz);
                return new Result<>((T) object, stringResult.isFromCache());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), true);
    }

    public boolean shouldCache(String response) {
        return true;
    }

    /**
     * Validate the response.
     */
    public boolean isSuccessful(Response response) {
        return response.isSuccessful();
    }
}
