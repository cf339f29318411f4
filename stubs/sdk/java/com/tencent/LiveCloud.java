// Stand-in for the Tencent live/IM SDK (com.tencent.ilivesdk, com.tencent.livesdk, com.tencent.TIM*):
// not a class of that SDK but the cloud behind it, in this process: it checks signatures at login,
// keeps sessions, profiles and group members, passes group messages between members and reports each
// text or custom message said in a group to the app's server (its "after send" callback), and knows
// which groups' rooms have a stream playing. Tests and the start play the cloud's own part through its
// push, kick and stream methods.
package com.tencent;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class LiveCloud {
    public static final String SYSTEM_SENDER = "@TIM#SYSTEM";
    public static final int ERR_SIG_INVALID = 70003;
    public static final int ERR_SIG_EXPIRED = 70001;
    public static final int ERR_KICKED_OFFLINE = 6208;
    public static final int ERR_GROUP_NOT_FOUND = 10010;
    public static final int ERR_NOT_GROUP_MEMBER = 10007;

    /** A logged-in client: told when the account is taken offline. */
    public interface Session {
        void onForceOffline(int code, String desc);
    }

    /** A client in a group: gets the group's texts and other messages. */
    public interface Member {
        void onText(String groupId, String sender, TIMUserProfile profile, String text);

        void onMessage(TIMMessage message);
    }

    /** The app server's callback after a member said something in a group. */
    public interface AfterSend {
        void said(String groupId, String sender, String elemType, String content);
    }

    private static final Map<String, Session> sessions = new HashMap<>();
    private static final Map<String, String> streams = new HashMap<>();
    private static AfterSend afterSend;
    private static final Map<String, TIMUserProfile> profiles = new HashMap<>();
    private static final Map<String, Map<String, Member>> groups = new HashMap<>();
    private static final Set<String> deletedGroups = new HashSet<>();

    private LiveCloud() {
    }

    /** Runs r on the main thread, where the SDK calls back. */
    public static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * The signature is Base64 of {"identifier","sdkAppid","expire" (epoch seconds)}, as the app's
     * backend signs it. A second login of the same account takes the first session offline.
     */
    public static synchronized int login(int sdkAppId, String identifier, String sig, Session session) {
        try {
            JSONObject json = new JSONObject(new String(Base64.decode(sig, Base64.DEFAULT), StandardCharsets.UTF_8));
            if (!identifier.equals(json.optString("identifier")) || json.optInt("sdkAppid") != sdkAppId) {
                return ERR_SIG_INVALID;
            }
            if (json.optLong("expire") < System.currentTimeMillis() / 1000) return ERR_SIG_EXPIRED;
        } catch (Exception e) {
            return ERR_SIG_INVALID;
        }
        final Session old = sessions.put(identifier, session);
        if (old != null && old != session) {
            onMain(() -> old.onForceOffline(ERR_KICKED_OFFLINE, "kicked offline by another login"));
        }
        if (!profiles.containsKey(identifier)) profiles.put(identifier, new TIMUserProfile());
        return 0;
    }

    public static synchronized void logout(String identifier) {
        sessions.remove(identifier);
        for (Map<String, Member> members : groups.values()) members.remove(identifier);
    }

    public static synchronized void setProfile(String identifier, String nickName, String faceUrl) {
        TIMUserProfile profile = profiles.get(identifier);
        if (profile == null) profiles.put(identifier, profile = new TIMUserProfile());
        if (nickName != null) profile.nickName = nickName;
        if (faceUrl != null) profile.faceUrl = faceUrl;
    }

    /** A live room's group exists until it is deleted; joining creates it. */
    public static synchronized int joinGroup(String groupId, String identifier, Member member) {
        if (deletedGroups.contains(groupId)) return ERR_GROUP_NOT_FOUND;
        Map<String, Member> members = groups.get(groupId);
        if (members == null) groups.put(groupId, members = new LinkedHashMap<>());
        members.put(identifier, member);
        return 0;
    }

    public static synchronized void quitGroup(String groupId, String identifier) {
        Map<String, Member> members = groups.get(groupId);
        if (members != null) members.remove(identifier);
    }

    /** A member's text goes to every other member of the group. */
    public static synchronized int sendText(String groupId, String sender, String text) {
        Map<String, Member> members = groups.get(groupId);
        if (members == null || !members.containsKey(sender) || !sessions.containsKey(sender)) {
            return ERR_NOT_GROUP_MEMBER;
        }
        deliverText(groupId, sender, text, members);
        if (afterSend != null) afterSend.said(groupId, sender, "TIMTextElem", text);
        return 0;
    }

    /** The identifier whose stream plays in the group's room, or null when none does. */
    public static synchronized String stream(String groupId) {
        return streams.get(groupId);
    }

    // --- the cloud's own part, played by tests and the start ---

    public static synchronized void setAfterSend(AfterSend callback) {
        afterSend = callback;
    }

    /** The member (a teacher) starts streaming in the group's room. */
    public static synchronized void startStream(String groupId, String identifier) {
        streams.put(groupId, identifier);
    }

    /** The stream in the group's room ends. */
    public static synchronized void stopStream(String groupId) {
        streams.remove(groupId);
    }

    /** Takes the account offline, as when it logs in on another device. */
    public static synchronized void kick(String identifier) {
        final Session session = sessions.remove(identifier);
        if (session != null) {
            onMain(() -> session.onForceOffline(ERR_KICKED_OFFLINE, "kicked offline by another login"));
        }
    }

    /** A text from another member (the teacher, a classmate) to the group. */
    public static synchronized void pushText(String groupId, String sender, String nickName, String text) {
        setProfile(sender, nickName, null);
        Map<String, Member> members = groups.get(groupId);
        if (members != null) deliverText(groupId, sender, text, members);
        if (afterSend != null) afterSend.said(groupId, sender, "TIMTextElem", text);
    }

    /** A custom message (e.g. an announcement as JSON) from a member to the group. */
    public static synchronized void pushCustom(String groupId, String sender, String data) {
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(data.getBytes(StandardCharsets.UTF_8));
        deliver(groupId, sender, elem);
        if (afterSend != null) afterSend.said(groupId, sender, "TIMCustomElem", data);
    }

    /** A group system message: custom info (JSON user data) or the group's deletion. */
    public static synchronized void pushSystem(String groupId, TIMGroupSystemElemType type, String userData) {
        deliver(groupId, SYSTEM_SENDER, new TIMGroupSystemElem(type,
                userData == null ? new byte[0] : userData.getBytes(StandardCharsets.UTF_8)));
        if (type == TIMGroupSystemElemType.TIM_GROUP_SYSTEM_DELETE_GROUP_TYPE) {
            deletedGroups.add(groupId);
            groups.remove(groupId);
        }
    }

    private static void deliver(String groupId, String sender, TIMElem elem) {
        Map<String, Member> members = groups.get(groupId);
        if (members == null) return;
        final TIMMessage message = new TIMMessage();
        message.addElement(elem);
        message.sender = sender;
        message.conversation = new TIMConversation(TIMConversationType.Group, groupId);
        for (final Member member : new ArrayList<>(members.values())) {
            onMain(() -> member.onMessage(message));
        }
    }

    private static void deliverText(final String groupId, final String sender, final String text, Map<String, Member> members) {
        final TIMUserProfile profile = profiles.get(sender);
        for (Map.Entry<String, Member> e : new ArrayList<>(members.entrySet())) {
            if (e.getKey().equals(sender)) continue;
            final Member member = e.getValue();
            onMain(() -> member.onText(groupId, sender, profile, text));
        }
    }
}
