package com.talretix.lexue.config

/**
 * The app's settings. The backend's base URL is read from the system property "lexue.baseUrl"
 * when it is set (tests and the start point it at the backend stand-in), else the stand-in run
 * alone on its default port.
 */
object AppConfig {
    val baseUrl: String
        get() = System.getProperty("lexue.baseUrl", "http://127.0.0.1:8080/")

    /** Also the folder of the app's uploads in the OSS bucket. */
    const val appName = "lexue"

    const val fileProviderAuthority = BizConstant.FILE_PROVIDER_LEXUE

    /** Umeng analytics app key. */
    const val appKey = "5d8f3c2a570df3a1b2000c4e"
}
