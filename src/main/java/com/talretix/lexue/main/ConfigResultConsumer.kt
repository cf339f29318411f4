/*
 * Applies the picture-resize flag from the app configuration response to ImageUrlResizer;
 * LexueViewModel.loadConfig passes it as the success handler.
 */
package com.talretix.lexue.main

import android.content.Context

import com.talretix.lexueui.image.ImageUrlResizer
import com.talretix.lexueui.vo.ConfigBean
import com.talretix.lexuelibrary.net.rxhttp.Result

import io.reactivex.functions.Consumer

internal class ConfigResultConsumer internal constructor(private val context: Context) : Consumer<Result<ConfigBean>> {
    override fun accept(t: Result<ConfigBean>) {
        val data = t.value
        // A missing wrapper value, an unsuccessful response or absent data returns early and
        // leaves the resizer setting unchanged.
        if (data == null || !data.isSuccessful || data.data == null) {
            return
        }
        // The assertion follows the null check just above.
        val bean = data.data!!
        ImageUrlResizer.setResizeEnabled(context, bean.isPicResizeable)
    }
}
