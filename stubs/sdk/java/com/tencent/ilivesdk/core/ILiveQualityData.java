// Stand-in for the Tencent iLive SDK (com.tencent.ilivesdk): the room's link quality since the last
// report: rates in kbps, loss rates in 1/10000, CPU use in 1/10000, and the size of each stream.
package com.tencent.ilivesdk.core;

import java.util.Map;

public class ILiveQualityData {
    public static class LiveInfo {
        private final int width;
        private final int height;

        public LiveInfo(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final int sendKbps;
    private final int recvKbps;
    private final int appCPURate;
    private final Map<String, LiveInfo> lives;

    ILiveQualityData(int sendKbps, int recvKbps, int appCPURate, Map<String, LiveInfo> lives) {
        this.sendKbps = sendKbps;
        this.recvKbps = recvKbps;
        this.appCPURate = appCPURate;
        this.lives = lives;
    }

    public int getSendKbps() {
        return sendKbps;
    }

    public int getRecvKbps() {
        return recvKbps;
    }

    /** Nothing is lost on the in-process link. */
    public int getSendLossRate() {
        return 0;
    }

    public int getRecvLossRate() {
        return 0;
    }

    public int getAppCPURate() {
        return appCPURate;
    }

    /** Only this app's process is measured. */
    public int getSysCPURate() {
        return appCPURate;
    }

    public Map<String, LiveInfo> getLives() {
        return lives;
    }
}
