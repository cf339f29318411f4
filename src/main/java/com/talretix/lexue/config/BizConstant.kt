package com.talretix.lexue.config

object BizConstant {
    /** Tencent Bugly app id. */
    const val BUGLY_APP_ID = "7c1e02d5a9"

    /** The authority of the app's FileProvider (manifest). */
    const val FILE_PROVIDER_LEXUE = "com.talretix.lexue.fileprovider"
}
