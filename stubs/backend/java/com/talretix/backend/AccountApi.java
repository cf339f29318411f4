// Part of the backend stand-in (stubs/backend): the student account: login with phone and password
// (checked against data.json's students), SMS codes (made per request, printed to the log as the
// SMS, valid 5 minutes, replaced by a newer one) for the password reset and for binding a WeChat
// account to a phone, WeChat login (the WeChat OAuth side is played here too: an auth code stands
// for one of data.json's "wechatAccounts"), the profile, the avatar URL, logout, and the app config.
package com.talretix.backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountApi implements Module {
    static final long CODE_VALID_MS = 5 * 60 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The SMS codes sent to one phone for one purpose ("reset" or "wechat"). */
    static final class Sms {
        String code;
        long sentAt;
        final List<String> replaced = new ArrayList<>();
        long verifiedAt;
    }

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
        s.route("GET", "api/student/info", req -> profile(req, req.requireUser()));
        s.route("GET", "api/student/account/logout", req -> {
            req.state().logout(req.token());
            return null;
        });

        s.route("POST", "api/student/verify/sendSms", req -> sendSms(req, "reset"));
        s.route("POST", "api/student/verify/vcode", req -> verify(req, "reset"));
        s.route("POST", "api/student/account/password", req -> {
            JsonObject student = verifiedStudent(req, "reset");
            String password = req.param("password", "");
            if (password.length() < 6) throw new ApiError(1000, "密码至少6位");
            student.addProperty("password", password);
            sms(req.state(), Data.str(student, "phone"), "reset").verifiedAt = 0;
            return null;
        });

        s.route("POST", "api/student/account/weChatLogin", req -> {
            JsonObject account = wechatCodes(req.state()).remove(req.param("code", ""));
            if (account == null) throw new ApiError(1006, "微信授权已失效，请重新授权");
            JsonObject student = req.data().student("unionid", Data.str(account, "unionid"));
            if (student != null) return wechatSession(req, student);
            JsonObject d = new JsonObject();
            d.addProperty("successful", false);
            d.addProperty("needBindingPhone", true);
            JsonObject info = new JsonObject();
            info.addProperty("uninonid", Data.str(account, "unionid"));
            for (String k : new String[]{"nickname", "headimgurl", "province", "country"}) info.addProperty(k, Data.str(account, k));
            info.addProperty("sex", Data.num(account, "sex", 0));
            d.add("userinfo", info);
            return d;
        });
        s.route("POST", "api/student/wechat/verify/sendSms", req -> sendSms(req, "wechat"));
        s.route("POST", "api/student/wechat/verify/vcode", req -> verify(req, "wechat"));
        s.route("POST", "api/student/account/bindMobileLogin", req -> {
            String unionid = req.param("uninonid", "");
            if (unionid.isEmpty() || req.data().find("wechatAccounts", "unionid", unionid) == null) {
                throw new ApiError(1006, "微信授权已失效，请重新授权");
            }
            JsonObject student = verifiedStudent(req, "wechat");
            String bound = Data.str(student, "unionid");
            if (bound != null && !bound.equals(unionid)) throw new ApiError(1007, "该手机号已绑定其他微信");
            student.addProperty("unionid", unionid);
            sms(req.state(), Data.str(student, "phone"), "wechat").verifiedAt = 0;
            return wechatSession(req, student);
        });

        s.route("GET", "api/robust/virtual/app/config", req -> req.data().obj("appConfig"));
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

    private static JsonObject wechatSession(Req req, JsonObject student) {
        JsonObject d = session(req, student, req.state().login(student));
        d.addProperty("successful", true);
        d.addProperty("needBindingPhone", false);
        return d;
    }

    private static Object sendSms(Req req, String purpose) throws ApiError {
        String phone = req.param("mobile", "");
        if (req.data().student("phone", phone) == null) throw new ApiError(1001, "该手机号未注册");
        Sms sms = sms(req.state(), phone, purpose);
        synchronized (sms) {
            if (sms.code != null) sms.replaced.add(sms.code);
            sms.code = String.format("%06d", RANDOM.nextInt(1_000_000));
            sms.sentAt = System.currentTimeMillis();
            sms.verifiedAt = 0;
            req.server().log("SMS to " + phone + ": 验证码 " + sms.code + "，5分钟内有效");
        }
        return null;
    }

    private static Object verify(Req req, String purpose) throws ApiError {
        String phone = req.param("mobile", "");
        String code = req.param("code", "");
        Sms sms = sms(req.state(), phone, purpose);
        synchronized (sms) {
            if (sms.code == null) throw new ApiError(1004, "请先获取验证码");
            if (!sms.code.equals(code)) {
                throw new ApiError(1004, sms.replaced.contains(code) ? "验证码已失效，请使用最新的验证码" : "验证码错误");
            }
            if (System.currentTimeMillis() - sms.sentAt > CODE_VALID_MS) throw new ApiError(1004, "验证码已过期，请重新获取");
            sms.replaced.add(sms.code);
            sms.code = null;
            sms.verifiedAt = System.currentTimeMillis();
        }
        return null;
    }

    /** The student of the request's "mobile", whose SMS code was checked in the last 5 minutes. */
    private static JsonObject verifiedStudent(Req req, String purpose) throws ApiError {
        String phone = req.param("mobile", "");
        JsonObject student = req.data().student("phone", phone);
        if (student == null) throw new ApiError(1001, "该手机号未注册");
        long at = sms(req.state(), phone, purpose).verifiedAt;
        if (at == 0 || System.currentTimeMillis() - at > CODE_VALID_MS) throw new ApiError(1005, "请先验证手机号");
        return student;
    }

    static Sms sms(State state, String phone, String purpose) {
        return state.slot(phone, "sms:" + purpose, Sms::new);
    }

    private static Map<String, JsonObject> wechatCodes(State state) {
        return state.slot("wechat", "authCodes", ConcurrentHashMap::new);
    }

    /** The SMS code last sent to the phone for "reset" or "wechat" (what the SMS said), or null. */
    public static String sentCode(BackendServer server, String phone, String purpose) {
        return sms(server.state(), phone, purpose).code;
    }

    /** The SMS code last sent to the phone, for whichever purpose (what its latest SMS said), or null. */
    public static String lastSentCode(BackendServer server, String phone) {
        Sms reset = sms(server.state(), phone, "reset");
        Sms wechat = sms(server.state(), phone, "wechat");
        return (reset.sentAt >= wechat.sentAt ? reset : wechat).code;
    }

    /**
     * The WeChat side of the OAuth login: the user of WeChat account {@code unionid} (data.json's
     * "wechatAccounts") agrees, and WeChat hands the app a one-time auth code for it.
     */
    public static String wechatAuthorize(BackendServer server, String unionid) {
        JsonObject account = server.data().find("wechatAccounts", "unionid", unionid);
        if (account == null) throw new IllegalArgumentException("no WeChat account " + unionid);
        String code = "wx" + State.randomHex(12);
        wechatCodes(server.state()).put(code, account);
        server.log("WeChat auth code for " + unionid + ": " + code);
        return code;
    }
}
