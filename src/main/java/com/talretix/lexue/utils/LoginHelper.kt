/*
 * Manages the logged-in user on the device. Logging out clears one stored value and the saved user
 * info, then starts the login screen in one of three modes: kicked out, expired or plain. It then
 * finishes every other tracked activity and clears the chat member registry. saveLoginInfo stores
 * the user profile plus the last phone and encrypted password for the login form.
 */
package com.talretix.lexue.utils

import android.content.Context
import com.talretix.lexue.login.LoginActivity
import com.talretix.lexuelibrary.utils.CipherUtil
import com.talretix.lexueui.model.UserInfo
import com.talretix.lexueui.preference.PreferenceName
import com.talretix.lexueui.preference.PreferenceStore
import com.talretix.lexueui.ui.UserDataStore
import com.talretix.livechatting.chatting.ChatMemberRegistry

class LoginHelper {

    companion object {

        /**
         * Both keys return the same preference name, so phone and password are written to one
         * preference file under different entry keys.
         */
        private object LastPhoneKey : PreferenceName {
            override fun getPreferenceName() = "login_tmp"
        }

        private object LastPasswordKey : PreferenceName {
            override fun getPreferenceName() = "login_tmp"
        }

        /**
         * When both flags are true, kickedOut takes precedence over expired.
         */
        private fun doLogout(context: Context, kickedOut: Boolean, expired: Boolean) {
            PreferenceStore.forCurrentUser(context).putString("shangyicidelubo", "")
            UserDataStore.clearUserInfo(context)
            when {
                kickedOut -> {
                    LoginActivity.startWithKickout(context)
                }
                expired -> {
                    LoginActivity.startWithExpired(context)
                }
                else -> {
                    LoginActivity.start(context)
                }
            }
            // Finishes every tracked activity whose class is not LoginActivity, so only login
            // screens remain in the tracked set.
            ActivityManager2.instance.finishOthers(LoginActivity::class.java.canonicalName)
            // Clears the chat member registry last, after the screens are dealt with, so no chat
            // member data carries over to the next login.
            ChatMemberRegistry.clear()

        }

        fun logout(context: Context) {
            doLogout(context, false, false)
        }

        fun logoutForKickout(context: Context) {
            doLogout(context, true, false)
        }

        fun logoutForExpired(context: Context) {
            doLogout(context, false, true)
        }

        /** A 401 answer: the token is no longer valid, so the user logs in again after the expiry notice. */
        fun handleUnauthorized(context: Context) {
            logoutForExpired(context)
        }

        /** A 1003 answer: the account was logged in elsewhere, so the user logs in again after the kick-out notice. */
        fun handleKickedOut(context: Context) {
            logoutForKickout(context)
        }

        fun saveLoginInfo(context: Context, nickname: String, phone: String, portraitUrl: String,
                          className: String, counsellorName: String, token: String, recordPhone: String, recordPassword: String) {

            // save login info
            val userInfo = UserInfo()
            userInfo.userId = 123
            userInfo.name = nickname
            userInfo.phone = phone
            userInfo.photo = portraitUrl
            userInfo.className = className
            userInfo.counsellorName = counsellorName
            userInfo.token = token
            userInfo.info = ""
            // The profile is saved through UserDataStore, which the settings screen later reads
            // for the phone it passes on.
            UserDataStore.saveUserInfo(context, userInfo)

            // save last recordPhone & recordPassword
            PreferenceStore.forName(context, LastPhoneKey).putString("lastPhone", recordPhone)
            // The password goes through CipherUtil.encrypt before it is stored, while the phone is
            // stored as given.
            PreferenceStore.forName(context, LastPasswordKey).putString("lastPassword", CipherUtil.encrypt(recordPassword))
        }
    }
}
