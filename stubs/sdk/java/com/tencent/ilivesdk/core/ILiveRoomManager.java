// Stand-in for the Tencent iLive SDK (com.tencent.ilivesdk): the room this client is in: its group,
// the root views streams render into (the room's stream plays in them once entered), the join option,
// and the measured link quality.
package com.tencent.ilivesdk.core;

import android.os.Process;
import android.os.SystemClock;

import com.tencent.LiveCloud;
import com.tencent.ilivesdk.view.ILiveRootView;

import java.util.HashMap;
import java.util.Map;

public class ILiveRoomManager {
    private static final ILiveRoomManager instance = new ILiveRoomManager();
    private ILiveRootView[] rootViews = new ILiveRootView[0];
    private boolean entered;
    private int roomId;
    private String groupId;
    private ILiveRoomOption option;
    private long sentBytes;
    private long recvBytes;
    private long lastReportTime;
    private long lastCpuTime;

    public static ILiveRoomManager getInstance() {
        return instance;
    }

    public void initRootViewArr(ILiveRootView[] views) {
        rootViews = views == null ? new ILiveRootView[0] : views;
    }

    public boolean isEnterRoom() {
        return entered;
    }

    /** The room's chat group, named by the room id; null outside a room. */
    public String getIMGroupId() {
        return groupId;
    }

    /** Called by ILVLiveManager once the cloud let this client into the room's group. */
    public void enterRoom(int roomId, ILiveRoomOption option) {
        this.roomId = roomId;
        this.groupId = String.valueOf(roomId);
        this.option = option;
        entered = true;
        sentBytes = recvBytes = 0;
        lastReportTime = SystemClock.elapsedRealtime();
        lastCpuTime = Process.getElapsedCpuTime();
        String streamer = LiveCloud.stream(groupId);
        if (streamer != null) {
            for (ILiveRootView view : rootViews) view.play(streamer);
        }
    }

    public void exitRoom() {
        entered = false;
        groupId = null;
        option = null;
    }

    /** Bytes this client sent to and received from the room, counted for the quality report. */
    public synchronized void countTraffic(int sent, int received) {
        sentBytes += sent;
        recvBytes += received;
    }

    /** Quality since the last call; null outside a room. */
    public synchronized ILiveQualityData getQualityData() {
        if (!entered) return null;
        long now = SystemClock.elapsedRealtime();
        long cpu = Process.getElapsedCpuTime();
        long ms = Math.max(1, now - lastReportTime);
        int sendKbps = (int) (sentBytes * 8 / ms);
        int recvKbps = (int) (recvBytes * 8 / ms);
        int cpuRate = (int) Math.min(10000, Math.max(0, (cpu - lastCpuTime) * 10000 / ms));
        // Streams report their size once they render; this stand-in carries no video.
        Map<String, ILiveQualityData.LiveInfo> lives = new HashMap<>();
        sentBytes = recvBytes = 0;
        lastReportTime = now;
        lastCpuTime = cpu;
        return new ILiveQualityData(sendKbps, recvKbps, cpuRate, lives);
    }
}
