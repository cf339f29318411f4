// Stand-in for the Tencent iLive SDK (com.tencent.ilivesdk): the SDK's entry, initialised with the
// app's SDK app id and account type; login checks signatures against that app id.
package com.tencent.ilivesdk;

import android.content.Context;

import com.tencent.ilivesdk.adapter.CommonConstants;
import com.tencent.ilivesdk.core.ILiveLog;

public class ILiveSDK {
    private static final ILiveSDK instance = new ILiveSDK();
    private int appId;
    private int accountType;
    private int captureMode;
    private CommonConstants.E_ChannelMode channelMode;

    public static ILiveSDK getInstance() {
        return instance;
    }

    public void initSdk(Context context, int appId, int accountType) {
        this.appId = appId;
        this.accountType = accountType;
        ILiveLog.d("ILiveSDK", "initSdk appId=" + appId + " accountType=" + accountType);
    }

    /** 0 until initSdk ran. */
    public int getAppId() {
        return appId;
    }

    public void setCaptureMode(int mode) {
        captureMode = mode;
    }

    public void setChannelMode(CommonConstants.E_ChannelMode mode) {
        channelMode = mode;
    }
}
