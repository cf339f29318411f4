/*
 * Holds the live chat room's screen state: the member list, announcements, paged message history
 * and the current user's ban flag, each exposed as read-only LiveData. Each load method subscribes
 * to a LiveApi call and posts loading, then success or error, into the matching LiveData. Because
 * it uses setValue, results must arrive on the main thread. A shared member map is filled from the
 * member list, history messages and custom messages, and the teacher lookups read from it.
 */
package com.talretix.livechatting

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.talretix.lexueui.vo.livechatting.IMCustomMessageBean
import com.talretix.lexueui.vo.livechatting.IMMsgHistoryBean
import com.talretix.lexueui.vo.livechatting.LiveAnnouncementBean
import com.talretix.lexueui.vo.livechatting.LiveMemberListBean
import com.talretix.lexuelibrary.base.BaseErrorHandler
import com.talretix.lexuelibrary.base.ResponseResource
import com.talretix.livechatting.chatting.ChatMemberRegistry

class LiveChattingViewModel : ViewModel() {

  private val repository = LiveApi()
  private val memberListData = MutableLiveData<ResponseResource<LiveMemberListBean>>()
  private val announcementData = MutableLiveData<ResponseResource<LiveAnnouncementBean>>()
  private val messageHistoryData = MutableLiveData<ResponseResource<IMMsgHistoryBean>>()
  private val banStatusData = MutableLiveData<Boolean>()
  /**
   * Keyed by memberId. Any later write for the same id replaces the existing entry, so a history-
   * or message-derived entry can overwrite one from the member list.
   */
  private val membersById = hashMapOf<String, LiveMemberListBean.DataBean.ListBean>()
  /**
   * Paging cursor for message history. It starts at the current time in seconds with id -1, and
   * each non-empty page moves it to that page's last item.
   */
  private var lastRefreshTime = System.currentTimeMillis() / 1000
  private var lastMsgId = -1L
  val pageSize = 30

  fun getMemberListLiveData(): LiveData<ResponseResource<LiveMemberListBean>> {
    return memberListData
  }

  fun getAnnouncementLiveData(): LiveData<ResponseResource<LiveAnnouncementBean>> {
    return announcementData
  }

  fun getMessageHistoryLiveData(): LiveData<ResponseResource<IMMsgHistoryBean>> {
    return messageHistoryData
  }

  fun getBanStatusLiveData(): LiveData<Boolean> {
    return banStatusData
  }

  private fun cacheMembers(bean: LiveMemberListBean.DataBean?) {
    bean?.list?.forEach {
      membersById[it.memberId] = it
      if (ChatMemberRegistry.isSelfMember(it.memberId)) {
        // The ban flag is posted only when the current user appears in the list, so it keeps its
        // old value otherwise.
        banStatusData.value = it.isBan
      }
    }
  }

  private fun cacheHistoryMembers(list: List<IMMsgHistoryBean.DataBean.ListBean>) {
    list.forEach {
      val member = LiveMemberListBean.DataBean.ListBean().apply {
        memberId = it.memberId
        identityType = it.identityType
        isLecturer = it.isLecturer
        // History items carry no ban state, so -1 is stored in its place.
        banStatus = -1
        nickName = it.nickName
        portraitUrl = it.portraitUrl
      }
      membersById[member.memberId] = member
    }
  }

  fun onCustomMessage(bean: IMCustomMessageBean?) {
    // A null bean or missing content is ignored, leaving the map unchanged.
    if (bean == null || bean.messageContent == null) {
      return
    }
    val member = LiveMemberListBean.DataBean.ListBean().apply {
      memberId = bean.messageContent.memberId
      identityType = bean.messageContent.identityType
      isLecturer = bean.messageContent.isLecturer
      banStatus = bean.messageContent.banStatus
      nickName = bean.messageContent.nickName
      portraitUrl = bean.messageContent.portraitUrl
    }
    membersById[member.memberId] = member
  }

  fun isTeacher(memberId: String): Boolean {
    val member = membersById[memberId]
    // Unknown ids yield false rather than null, as does a missing member.
    return member?.isTeacher ?: false
  }

  fun isHeadTeacher(memberId: String): Boolean {
    val member = membersById[memberId]
    return member?.isHeadTeacher ?: false
  }

  fun getMember(memberId: String): LiveMemberListBean.DataBean.ListBean? {
    return membersById[memberId]
  }

  fun loadMembers(roomId: Long) {
    repository.fetchMemberList(roomId)
        .doOnSubscribe { memberListData.value = ResponseResource.loading() }
        .subscribe({
          val data = it.value
          // Members are cached before success is posted, so observers of the list can already
          // resolve them through getMember.
          cacheMembers(data.data)

          memberListData.value = ResponseResource.success(data)
        }, {
          memberListData.value = ResponseResource.error(it)
        })
  }

  fun loadMessageHistory(roomId: Long) {
    repository.fetchMsgHistory(roomId, lastMsgId, lastRefreshTime, pageSize)
        .doOnSubscribe { messageHistoryData.value = ResponseResource.loading() }
        .subscribe({
          val bean = it.value
          if (bean.isSuccessful && bean.data != null) {
            val data = bean.data
            // An empty page leaves the cursor unchanged, so calling again sends the same request.
            if (null != data.list && data.list.isNotEmpty()) {
              val list = data.list
              cacheHistoryMembers(list)
              // For example, if the last item has msgTime 1700 and id 42, the next call requests
              // from id 42 and time 1700.
              lastRefreshTime = list[list.size - 1].msgTime
              lastMsgId = list[list.size - 1].id
            }
            messageHistoryData.value = ResponseResource.success(bean)
          } else {
            // A response that is not successful or has no data is reported as an error, not as an
            // empty success.
            messageHistoryData.value = ResponseResource.error(
                BaseErrorHandler.create("Fetch message history failed"))
          }
        }, {
          messageHistoryData.value = ResponseResource.error(it)
        })
  }

  fun loadAnnouncement(roomId: Long) {
    repository.fetchAnnouncements(roomId)
        .doOnSubscribe { announcementData.value = ResponseResource.loading() }
        .subscribe({
          val data = it.value
          announcementData.value = ResponseResource.success(data)
        }, {
          announcementData.value = ResponseResource.error(it)
        })
  }

  fun markNoticeRead(noticeId: Long) {
    // The result and any error are ignored, and nothing is posted to a LiveData.
    repository.markNoticeRead(noticeId)
        .doOnSubscribe { /* noop */ }
        .subscribe({ /* noop */ }, { /* noop */ })
  }
}
