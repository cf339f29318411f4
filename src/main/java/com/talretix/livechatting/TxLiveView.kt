package com.talretix.livechatting

import android.content.Context
import android.util.AttributeSet
import com.tencent.ilivesdk.view.BaseVideoView
import com.tencent.ilivesdk.view.ILiveRootView

/**
 * The SDK root view the live stream renders into. Render mode 1 fills the view (cropping the
 * picture), 2 fits the whole picture in it.
 */
class TxLiveView : ILiveRootView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun applyRenderMode(mode: Int) {
        setSameDirectionRenderMode(if (mode == 1) BaseVideoView.BaseRenderMode.SCALE_TO_FIT
        else BaseVideoView.BaseRenderMode.BLACK_TO_FILL)
    }
}
