package com.talretix.lexue;

import com.facebook.soloader.SoLoader;
import com.talretix.backend.BackendServer;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;

/**
 * The app as Robolectric starts it (robolectric.properties): before App.onCreate runs its
 * initialisers, it starts a fresh backend stand-in on 127.0.0.1 and points the app's settings (base
 * URL, OSS endpoint) and the crash/analytics SDKs' servers at it, and lets Fresco's SoLoader run
 * without native libraries.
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
        server = BackendServer.start(0);
        System.setProperty("lexue.baseUrl", server.baseUrl());
        System.setProperty("lexue.ossEndpoint", "http://127.0.0.1:" + server.port());
        System.setProperty("lexue.ossImageBaseUrl", server.baseUrl() + "public-pic-gz/");
        CrashReport.setServerUrl(server.baseUrl() + "bugly");
        UMConfigure.setDomain(server.baseUrl());
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
