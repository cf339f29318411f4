package com.talretix.lexue;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talretix.backend.BackendServer;
import com.talretix.backend.Data;
import com.talretix.backend.LiveApi;
import com.talretix.lexueui.ui.UserDataStore;
import com.tencent.LiveCloud;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * The app as Robolectric starts it (robolectric.properties): before App.onCreate runs its
 * initialisers, it starts a fresh backend stand-in on 127.0.0.1 and points the app's settings (base
 * URL, OSS endpoint), the crash/analytics SDKs' servers and the live cloud's callback at it, starts
 * the streams of the rooms it marks live, and lets Fresco run without native libraries. The previous
 * test's app ends first, with its background work.
 */
public class TestApp extends App {
    private static BackendServer server;

    /** The backend stand-in of the current app instance. */
    public static BackendServer server() {
        return server;
    }

    @Override
    public void onCreate() {
        if (server != null) {
            server.stop();
        }
        // The previous app's process is gone, and its background work with it: no request of an earlier test
        // reaches this test's backend, and work that process dropped as it ended is no longer dropped here.
        Schedulers.shutdown();
        Schedulers.start();
        RxJavaPlugins.setErrorHandler(null);
        // A fresh phone: no login left by an earlier test's app (its database outlives that app in this JVM).
        UserDataStore.clearUserInfo(this);
        server = BackendServer.start(0);
        System.setProperty("lexue.baseUrl", server.baseUrl());
        System.setProperty("lexue.ossEndpoint", "http://127.0.0.1:" + server.port());
        System.setProperty("lexue.ossImageBaseUrl", server.baseUrl() + "public-pic-gz/");
        // The live cloud reports what is said in a room to the backend, and the lecturers of live rooms stream.
        LiveCloud.setAfterSend((room, sender, type, content) -> LiveApi.said(server, room, sender, type, content));
        for (JsonElement room : server.data().list("liveRooms")) {
            JsonObject r = room.getAsJsonObject();
            JsonObject lecturer = Data.find(r.getAsJsonArray("staff"), "isLecturer", "1");
            if (Data.num(r, "isLive", 0) == 1) LiveCloud.startStream(Data.str(r, "roomId"), Data.str(lecturer, "memberId"));
        }
        CrashReport.setServerUrl(server.baseUrl() + "bugly");
        UMConfigure.setDomain(server.baseUrl());
        SoLoader.setInTestMode();
        super.onCreate();
        // Fresco as the app sets it up, on Java heap buffers: the native ones need libraries a JVM lacks.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build());
    }
}
