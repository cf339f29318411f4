// Part of the backend stand-in (stubs/backend): the shared UI package's endpoint: the WeChat login
// parameters (app id and scope from data.json's "wechat", a fresh state per request).
package com.talretix.backend;

import com.google.gson.JsonObject;

public final class UiApi implements Module {

    @Override
    public void register(BackendServer s) {
        s.route("GET", "api/student/account/getCodeParam", req -> {
            JsonObject wechat = req.data().obj("wechat");
            JsonObject d = new JsonObject();
            d.addProperty("appid", Data.str(wechat, "appid"));
            d.addProperty("scope", Data.str(wechat, "scope"));
            d.addProperty("state", State.randomHex(8));
            return d;
        });
    }
}
