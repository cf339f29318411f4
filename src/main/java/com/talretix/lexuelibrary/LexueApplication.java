/*
 * Application entry point that sets up shared services before any screen runs. It installs the
 * crash handler, passes the application context to the app-wide initializer, starts the
 * components, and initializes the Fresco image pipeline.
 */
package com.talretix.lexuelibrary;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.talretix.lexuelibrary.component.ComponentInitializer;
import com.talretix.lexuelibrary.utils.AppInitializer;
import com.talretix.lexuelibrary.utils.CrashHandler;

public class LexueApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        CrashHandler.install(this);
        AppInitializer.initContext((Context) this);
        ComponentInitializer.initComponents(this);
        // Enabling downsampling lets Fresco decode images at a reduced size instead of at full
        // resolution.
        Fresco.initialize(this,
                ImagePipelineConfig.newBuilder(this)
                        .setDownsampleEnabled(true)
                        .build());
    }
}
