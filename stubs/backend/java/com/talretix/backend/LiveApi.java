// Part of the backend stand-in (stubs/backend): the live class endpoints: the Tencent IM signature of
// the logged-in student (Base64 of {identifier, sdkAppid, expire}, which the SDK stand-in's cloud
// checks), entering a course's live room, the room's members, its notice and who has read it, and
// its chat history (data.json's messages and what was said in the room since, as the IM cloud reports it
// through said()), newest first, paged by message id or time; what the teachers' side changes (a student's
// ban, whether the room streams) is kept in the room's data. Data: "live", "liveRooms".
// State: slot("live", "said:<roomId>") = the room's messages said while the server runs.
package com.talretix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class LiveApi implements Module {

    @Override
    public void register(BackendServer s) {
        s.route("GET", "api/tencent/signature", this::signature);
        s.route("GET", "api/student/live/enter", this::enter);
        s.route("GET", "api/student/live/member/list", this::members);
        s.route("GET", "api/student/live/notice", this::notice);
        s.route("GET", "api/student/live/notice/read", this::readNotice);
        s.route("GET", "api/student/live/history/msg", this::history);
    }

    /** A student's IM identifier. */
    public static String memberId(JsonObject student) {
        return "stu_" + Data.str(student, "userid");
    }

    private Object signature(Req req) throws ApiError {
        JsonObject user = req.requireUser();
        JsonObject live = req.data().obj("live");
        int appId = Data.num(live, "sdkAppid", 0);
        JsonObject sig = new JsonObject();
        sig.addProperty("identifier", memberId(user));
        sig.addProperty("sdkAppid", appId);
        sig.addProperty("expire", Instant.now().getEpochSecond() + Data.num(live, "signatureDays", 30) * 86400L);
        JsonObject d = new JsonObject();
        d.addProperty("sdkAppid", appId);
        d.addProperty("accountType", Data.num(live, "accountType", 0));
        d.addProperty("memberId", memberId(user));
        d.addProperty("signature", BackendServer.encode(sig.toString()));
        return d;
    }

    private static JsonObject room(Req req, String field) throws ApiError {
        JsonObject room = req.data().find("liveRooms", field, req.param(field));
        if (room == null) throw new ApiError(404, "直播间不存在");
        return room;
    }

    /** The live room of the course ("courseId"), with the course's name. */
    private Object enter(Req req) throws ApiError {
        req.requireUser();
        JsonObject room = room(req, "courseId");
        JsonObject course = req.data().find("courses", "id", Data.str(room, "courseId"));
        JsonObject d = new JsonObject();
        d.addProperty("courseName", Data.str(course, "courseName"));
        for (String k : new String[]{"roomId", "courseUnitId", "courseUnitName", "isLive", "liveStreamType", "liveUrl"}) {
            d.add(k, room.get(k));
        }
        return d;
    }

    /** The room's staff, then its students (banned ones with banStatus 1). */
    private static List<JsonObject> memberList(Req req, JsonObject room) {
        return memberList(req.data(), req.baseUrl(), room);
    }

    private static List<JsonObject> memberList(Data data, String baseUrl, JsonObject room) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : room.getAsJsonArray("staff")) list.add(e.getAsJsonObject());
        JsonArray banned = room.getAsJsonArray("banned");
        for (JsonElement id : room.getAsJsonArray("students")) {
            JsonObject st = data.student("userid", id.getAsString());
            if (st == null) continue;
            JsonObject m = new JsonObject();
            m.addProperty("memberId", memberId(st));
            m.addProperty("nickName", Data.str(st, "name"));
            String photo = Data.str(st, "photo");
            m.addProperty("portraitUrl", photo == null || photo.startsWith("http") ? photo : baseUrl + photo);
            m.addProperty("identityType", 0);
            m.addProperty("isLecturer", 0);
            m.addProperty("banStatus", banned != null && banned.contains(id) ? 1 : 0);
            list.add(m);
        }
        return list;
    }

    /** A member of the room (as the member list gives it), or null. */
    public static JsonObject member(BackendServer server, String roomId, String memberId) {
        JsonObject room = server.data().find("liveRooms", "roomId", roomId);
        for (JsonObject m : memberList(server.data(), server.baseUrl(), room)) {
            if (memberId.equals(Data.str(m, "memberId"))) return m;
        }
        return null;
    }

    /** A teacher bans a student of the room from chatting, or lifts the ban. */
    public static void ban(BackendServer server, String roomId, String memberId, boolean banned) {
        JsonArray list = server.data().find("liveRooms", "roomId", roomId).getAsJsonArray("banned");
        JsonPrimitive id = new JsonPrimitive(memberId.substring(memberId.indexOf('_') + 1));
        list.remove(id);
        if (banned) list.add(id);
    }

    /** The room's lecturer starts or stops streaming: what entering the room says from then on. */
    public static void live(BackendServer server, String roomId, boolean live) {
        server.data().find("liveRooms", "roomId", roomId).addProperty("isLive", live ? 1 : 0);
    }

    private Object members(Req req) throws ApiError {
        req.requireUser();
        List<JsonObject> list = memberList(req, room(req, "roomId"));
        JsonObject d = new JsonObject();
        d.addProperty("totalCount", list.size());
        d.add("list", BackendServer.GSON.toJsonTree(list));
        return d;
    }

    private static Set<String> readNotices(Req req, JsonObject user) {
        return req.state().slot(Data.str(user, "userid"), "live.readNotices", ConcurrentHashMap::newKeySet);
    }

    /** A new notice of the room (a teacher posts it, then pushes it to the room's group); its id. */
    public static long postNotice(BackendServer server, String roomId, String title, String content) {
        JsonObject n = new JsonObject();
        long id = server.state().slot("live", "noticeIds", () -> new AtomicLong(100)).incrementAndGet();
        n.addProperty("id", id);
        n.addProperty("title", title);
        n.addProperty("content", content);
        n.addProperty("createTime", System.currentTimeMillis());
        server.data().find("liveRooms", "roomId", roomId).getAsJsonArray("notices").add(n);
        return id;
    }

    /** The room's latest notice, with whether this student has read it; no data when it has none. */
    private Object notice(Req req) throws ApiError {
        JsonObject user = req.requireUser();
        JsonArray notices = room(req, "roomId").getAsJsonArray("notices");
        if (notices == null || notices.size() == 0) return null;
        JsonObject n = notices.get(notices.size() - 1).getAsJsonObject().deepCopy();
        n.addProperty("isRead", readNotices(req, user).contains(Data.str(n, "id")));
        return n;
    }

    private Object readNotice(Req req) throws ApiError {
        JsonObject user = req.requireUser();
        String id = req.param("noticeId");
        for (JsonElement r : req.data().list("liveRooms")) {
            JsonArray notices = r.getAsJsonObject().getAsJsonArray("notices");
            if (notices != null && Data.find(notices, "id", id) != null) {
                readNotices(req, user).add(id);
                return null;
            }
        }
        throw new ApiError(404, "公告不存在");
    }

    private static List<JsonObject> said(State state, String roomId) {
        return state.slot("live", "said:" + roomId, () -> Collections.synchronizedList(new ArrayList<>()));
    }

    /**
     * The IM cloud's report of a message said in a room's group (its "after send" callback): an element of
     * type TIMTextElem (content: the text) or TIMCustomElem (content: its data), from memberId, now.
     */
    public static void said(BackendServer server, String roomId, String memberId, String elemType, String content) {
        JsonObject body = new JsonObject();
        body.addProperty("MsgType", elemType);
        JsonObject c = new JsonObject();
        c.addProperty("TIMTextElem".equals(elemType) ? "Text" : "Data", content);
        body.add("MsgContent", c);
        JsonObject m = new JsonObject();
        m.addProperty("id", server.state().slot("live", "msgIds", () -> new AtomicLong(1000)).incrementAndGet());
        m.addProperty("memberId", memberId);
        m.addProperty("msgTime", Instant.now().getEpochSecond());
        m.add("msgBody", new JsonArray());
        m.getAsJsonArray("msgBody").add(body);
        said(server.state(), roomId).add(m);
    }

    /** Up to pageSize messages older than lastMsgId, or else sent at or before lastMsgTime (seconds). */
    private Object history(Req req) throws ApiError {
        req.requireUser();
        JsonObject room = room(req, "roomId");
        List<JsonObject> members = memberList(req, room);
        long lastId = Long.parseLong(req.param("lastMsgId", "-1"));
        long lastTime = Long.parseLong(req.param("lastMsgTime", String.valueOf(Long.MAX_VALUE)));
        List<JsonObject> messages = new ArrayList<>();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : room.getAsJsonArray("messages")) all.add(e.getAsJsonObject());
        all.addAll(said(req.state(), req.param("roomId")));
        for (JsonObject m : all) {
            long id = m.get("id").getAsLong();
            if (lastId != -1 ? id < lastId : m.get("msgTime").getAsLong() <= lastTime) messages.add(m);
        }
        messages.sort(Comparator.comparingLong((JsonObject m) -> m.get("msgTime").getAsLong())
                .thenComparingLong(m -> m.get("id").getAsLong()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject m : messages.subList(0, Math.min(messages.size(), Math.max(1, req.intParam("pageSize", 30))))) {
            JsonObject o = new JsonObject();
            o.add("id", m.get("id"));
            o.add("msgSeq", m.get("id"));
            o.add("msgTime", m.get("msgTime"));
            o.add("memberId", m.get("memberId"));
            o.addProperty("msgBody", m.get("msgBody").toString());
            for (JsonObject member : members) {
                if (member.get("memberId").equals(m.get("memberId"))) {
                    for (String k : new String[]{"nickName", "portraitUrl", "identityType", "isLecturer"}) o.add(k, member.get(k));
                }
            }
            list.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("list", list);
        return d;
    }
}
