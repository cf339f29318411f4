/*
 * Sets up app-wide services when the process starts. attachBaseContext enables MultiDex on older
 * devices before anything else runs. onCreate returns early inside the LeakCanary analyzer
 * process. Otherwise it initializes the global context, leak detection, activity tracking, the
 * HTTP layer, OSS, crash reporting, analytics, WeChat login and the file provider setup. The HTTP
 * layer gets a disk cache under cacheDir/rxhttp. Restoring the live session and fetching standards
 * happen only in the main process, and AppInitializer always runs last.
 */
package com.talretix.lexue

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.support.multidex.MultiDex
import com.squareup.leakcanary.LeakCanary
import com.talretix.lexue.config.AppConfig
import com.talretix.lexue.main.GlobalContext
import com.talretix.lexue.main.biz.CommonParamsProvider
import com.talretix.lexue.main.biz.EncryptedResponseConverter
import com.talretix.lexue.main.biz.StsCredentialProvider
import com.talretix.lexue.utils.ActivityManager2
import com.talretix.lexue.utils.ChannelHelper
import com.talretix.lexue.utils.CrashHelper
import com.talretix.lexue.utils.OkHttpHelper
import com.talretix.lexue.utils.WebBridge
import com.talretix.lexueui.ui.StandardAccuracyCache
import com.talretix.lexueui.wechat.WechatLogin
import com.talretix.lexuelibrary.LexueApplication
import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.DiskCache
import com.talretix.lexuelibrary.oss.OssManager
import com.talretix.lexuelibrary.utils.AnalyticsHelper
import com.talretix.lexuelibrary.utils.AppInitializer
import com.talretix.lexuelibrary.utils.FileProviderHolder
import com.talretix.lexuelibrary.utils.MatisseHelper
import com.talretix.livechatting.LiveEntry
import java.io.File

open class App : LexueApplication() {

    override fun attachBaseContext(context: Context) {
        super.attachBaseContext(context)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // MultiDex has to be installed here, before onCreate, so classes in secondary dex
            // files can be loaded. Lollipop and later load multiple dex files natively, so the
            // call is skipped there.
            MultiDex.install(this)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // LeakCanary runs its heap analysis in a separate process of this app. Returning here
        // keeps all app services from starting in that process.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return
        }
        GlobalContext.init(this)
        LeakCanary.install(this)

        // Registering here, before any activity is created, lets the shared ActivityManager2
        // instance see every activity's lifecycle from the first one on.
        registerActivityLifecycleCallbacks(ActivityManager2.instance)
        //网络框架初始化
        RxHttpService.init(this,
                AppConfig.baseUrl,
                OkHttpHelper.createOkHttpClient(this),
                DiskCache(File(cacheDir, "rxhttp"), 2 * 1024 * 1024),
                CommonParamsProvider(this),
        EncryptedResponseConverter(this))
        // STS credentials come from StsCredentialProvider, which is built on this context. The app
        // name is passed along with them.
        OssManager.init(this, StsCredentialProvider(this), AppConfig.appName)
        // 拍照模块初始化
        MatisseHelper.setCaptureAuthority(AppConfig.fileProviderAuthority)
        CrashHelper.init(this)
        AnalyticsHelper.init(this, AppConfig.appKey, ChannelHelper.getChannelName(this))
        WechatLogin.initWechat(this)
        FileProviderHolder.setFileProviderConfig(WebBridge(this))
        // Application.onCreate runs in every process of the app. This guard keeps session restore
        // and the standards fetch from running more than once.
        if (isMainProcess()) {
            LiveEntry.restoreSession(this)
            StandardAccuracyCache.fetchStandards(this)
        }
        AppInitializer.initApplication(this)
    }

    /**
     * Scans the running processes for the entry with this pid. It returns true only if that
     * entry's name equals the package name, which is the default main-process name. For example, a
     * process named "<package>:remote" returns false, and so does finding no matching entry.
     */
    private fun isMainProcess(): Boolean {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processInfos = am.runningAppProcesses
        val mainProcessName = packageName
        val myPid = android.os.Process.myPid()
        for (info in processInfos) {
            if (info.pid == myPid && mainProcessName == info.processName) {
                return true
            }
        }
        return false
    }
}
