/*
 * Builds the HTTP requests for a live room. Each method starts a GET on a fixed path through
 * RxHttpService and adds its ids as body params. It then calls setCacheable(false) and maps the
 * reply with asClass into an Observable of Result wrapping the matching bean. The class keeps no
 * state, so its methods can be called in any order and from separate places.
 */
package com.talretix.livechatting

import com.talretix.lexuelibrary.base.BaseBean
import com.talretix.lexuelibrary.net.RxHttpService
import com.talretix.lexuelibrary.net.rxhttp.Result
import com.talretix.lexueui.vo.livechatting.IMMsgHistoryBean
import com.talretix.lexueui.vo.livechatting.LiveAnnouncementBean
import com.talretix.lexueui.vo.livechatting.LiveEnterBean
import com.talretix.lexueui.vo.livechatting.LiveMemberListBean
import com.talretix.lexueui.vo.livechatting.LiveSignatureBean

import io.reactivex.Observable

class LiveApi {
    fun fetchSignature(): Observable<Result<LiveSignatureBean>> {
        return RxHttpService.get("api/tencent/signature")
                .setCacheable(false)
                .asClass(LiveSignatureBean::class.java)
    }

    fun fetchEnterInfo(courseId: Long): Observable<Result<LiveEnterBean>> {
        return RxHttpService.get("api/student/live/enter")
                .addBodyParam("courseId", courseId)
                .setCacheable(false)
                .asClass(LiveEnterBean::class.java)
    }

    /**
     * Pages through a room's message history with exactly one cursor. The cursor is chosen by a -1
     * sentinel on lastMsgId, so a caller that has no message id yet passes -1 and a timestamp
     * instead.
     */
    fun fetchMsgHistory(roomId: Long, lastMsgId: Long, lastMsgTime: Long, pageSize: Int): Observable<Result<IMMsgHistoryBean>> {
        return RxHttpService.get("api/student/live/history/msg")
                .addBodyParam("roomId", roomId)
                .apply {
                    // A value of -1 means there is no id cursor. For example, fetchMsgHistory(5,
                    // -1, t, 20) sends roomId=5, lastMsgTime=t and pageSize=20. By contrast,
                    // fetchMsgHistory(5, 77, t, 20) sends lastMsgId=77 and drops t.
                    if (lastMsgId != -1L) {
                        addBodyParam("lastMsgId", lastMsgId)
                    } else {
                        addBodyParam("lastMsgTime", lastMsgTime)
                    }
                }
                .addBodyParam("pageSize", pageSize)
                .setCacheable(false)
                .asClass(IMMsgHistoryBean::class.java)
    }

    fun fetchMemberList(roomId: Long): Observable<Result<LiveMemberListBean>> {
        return RxHttpService.get("api/student/live/member/list")
                .addBodyParam("roomId", roomId)
                .setCacheable(false)
                .asClass(LiveMemberListBean::class.java)
    }

    fun fetchAnnouncements(roomId: Long): Observable<Result<LiveAnnouncementBean>> {
        return RxHttpService.get("api/student/live/notice")
                .addBodyParam("roomId", roomId)
                .setCacheable(false)
                .asClass(LiveAnnouncementBean::class.java)
    }

    /**
     * The reply is read only as the shared BaseBean, so callers get no notice-specific fields back
     * from this call.
     */
    fun markNoticeRead(noticeId: Long): Observable<Result<BaseBean>> {
        return RxHttpService.get("api/student/live/notice/read")
                .addBodyParam("noticeId", noticeId)
                .setCacheable(false)
                .asClass(BaseBean::class.java)
    }
}
