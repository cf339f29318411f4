// Part of the backend stand-in (stubs/backend): the student account: login with phone and password
// (checked against data.json's students) and the avatar URL kept on the student in memory.
package com.talretix.backend;

import com.google.gson.JsonObject;

public final class AccountApi implements Module {

    @Override
    public void register(BackendServer s) {
        s.route("POST", "api/student/account/login", req -> {
            JsonObject student = req.data().student("phone", req.param("username", ""));
            if (student == null) throw new ApiError(1001, "该手机号未注册");
            if (!Data.str(student, "password").equals(req.param("password"))) throw new ApiError(1002, "密码错误");
            return session(req, student, req.state().login(student));
        });
        s.route("POST", "api/student/portrait", req -> {
            JsonObject student = req.requireUser();
            String url = req.param("portraitUrl");
            if (url == null || url.isEmpty()) throw new ApiError(1000, "头像地址为空");
            student.addProperty("photo", url);
            return null;
        });
    }

    /** The login answer: the token and the student's profile. */
    static JsonObject session(Req req, JsonObject student, String token) {
        JsonObject o = profile(req, student);
        o.addProperty("token", token);
        return o;
    }

    static JsonObject profile(Req req, JsonObject student) {
        JsonObject o = new JsonObject();
        o.addProperty("nickname", Data.str(student, "name"));
        o.addProperty("phone", Data.str(student, "phone"));
        String photo = Data.str(student, "photo");
        o.addProperty("portraitUrl", photo.startsWith("http") ? photo : req.baseUrl() + photo);
        o.addProperty("className", Data.str(student, "className"));
        o.addProperty("counsellorName", Data.str(student, "counsellorName"));
        return o;
    }
}
