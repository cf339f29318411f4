package com.talretix.livechatting.login

/** The control role a student joins live rooms with: a guest who watches and chats. */
object RoleProvider {
    private const val ROLE_GUEST = "Guest"

    fun getRole(): String {
        return ROLE_GUEST
    }
}
