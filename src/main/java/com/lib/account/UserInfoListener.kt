/*
 * Reacts to SDK user-info changes. Only a phone change does anything, copying the new number into
 * AccountPrefs.
 */
package com.lib.account

import com.usercenter2345.UserInfoChangedCallback

/**
 * 用户信息变化监听器
 */
class UserInfoListener : UserInfoChangedCallback {

    override fun onAvatarChanged() {
    }

    override fun onEmailChanged(email: String?) {
    }

    override fun onNicknameChanged(nickname: String?) {
    }

    override fun onPasswordChanged() {
    }

    override fun onPhoneChanged(phone: String?) {
        AccountPrefs.updatePhone(phone)
    }
}
