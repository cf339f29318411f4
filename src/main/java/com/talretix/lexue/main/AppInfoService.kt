/*
 * Builds the two uncached GET requests the app uses for its version-update info and its app
 * configuration, each turned by RxHttpService into an Observable of a typed Result.
 */
package com.talretix.lexue.main

import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.ConfigBean
import com.talretix.lexueui.vo.UpdateInfoBean
import io.reactivex.Observable

class AppInfoService {

    // 版本升级信息
    fun fetchUpdateInfo(): Observable<Result<UpdateInfoBean>> {
        return RxHttpService.get("api/version/update")
                .setCacheable(false)
                .asClass(UpdateInfoBean::class.java)
    }
    
    // app配置信息
    fun fetchConfig(): Observable<Result<ConfigBean>> {
        return RxHttpService.get("api/robust/virtual/app/config")
                .setCacheable(false)
                .asClass(ConfigBean::class.java)
    }
}
