package com.talretix.lexue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.talretix.backend.BackendServer;
import com.talretix.backend.Data;
import com.talretix.lexue.utils.LoginHelper;

import org.robolectric.RuntimeEnvironment;

/** What the app's tests share: the app's backend stand-in and a student already logged in on the phone. */
public final class AppTests {
    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static BackendServer server() {
        return TestApp.server();
    }

    /** Stores the student as a login on this phone would, with a token the backend issued (or the one given). */
    public static void storeUser(String phone, String token) {
        JsonObject s = server().data().student("phone", phone);
        LoginHelper.Companion.saveLoginInfo(app(), Data.str(s, "name"), phone, server().baseUrl() + Data.str(s, "photo"),
                Data.str(s, "className"), Data.str(s, "counsellorName"),
                token != null ? token : server().state().login(s), phone, Data.str(s, "password"));
    }
}
