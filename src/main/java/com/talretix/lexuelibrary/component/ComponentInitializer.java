package com.talretix.lexuelibrary.component;

import android.app.Application;

/**
 * Start-up step of the library's components, run by LexueApplication. The library's parts set
 * themselves up on first use (storage folders, the HTTP client through RxHttpService.init, OSS
 * through OssManager.init), so none needs work here.
 */
public class ComponentInitializer {
    public static void initComponents(Application application) {
    }
}
