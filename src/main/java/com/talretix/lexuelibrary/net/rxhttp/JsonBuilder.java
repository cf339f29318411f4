/*
 * A builder variant whose requests send a JSON body: JsonBuilder swaps in JsonRequest, which
 * overrides only how the Call is made. URL building, headers, parameter processing and caching
 * come from HttpRequest. The JSON is the builder's body string when it is non-empty, otherwise the
 * processed parameters serialized by the client's Gson.
 */
package com.talretix.lexuelibrary.net.rxhttp;

import android.text.TextUtils;

import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 支持直接上传 json 对象 去 POST 一个请求。需要在服务器端进行解析。
 */
public class JsonBuilder extends HttpBuilder {
    JsonBuilder(HttpClient client, String baseUrl) {
        super(client, baseUrl);
    }

    @Override
    protected HttpRequest buildRequest() {
        return JsonRequest.create(method, baseUrl, url, cacheable, queryParams, body, bodyParams, headers, client);
    }

    static class JsonRequest extends HttpRequest {
        private JsonRequest(Method method, String baseUrl, String path, boolean cacheable, Map<String, Object> pathParams, String body, Map<String, Object> params, Map<String, String> headers, HttpClient client) {
            super(method, baseUrl, path, cacheable, pathParams, body, params, headers, client);
        }

        public static JsonRequest create(Method method, String baseUrl, String path, boolean cacheable, Map<String,
                Object> pathParams, String body, Map<String, Object> bodyParams, Map<String, String> headers,
                                          HttpClient client) {
            return new JsonRequest(method,
                    baseUrl, path, cacheable, pathParams, body, bodyParams, headers, client);
        }

        @Override
        protected Call newCall(OkHttpClient okHttpClient, ParamProcessor
                paramProcessor, Request.Builder requestBuilder, Map<String, Object> params) {
            // The method field is not consulted here, so every JsonRequest is sent as a POST; with
            // null params Gson writes the text null.
            String json = TextUtils.isEmpty(body) ? client.getGson().toJson(params) : body;
            requestBuilder.post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json));
            return okHttpClient.newCall(requestBuilder.build());
        }
    }

}
