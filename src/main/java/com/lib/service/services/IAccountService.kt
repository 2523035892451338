/*
 * Contract for account features: opening login, binding, profile and cancellation screens, signing
 * out, and reading user, ticket, device and VIP state. Several navigation methods accept an
 * Activity or Context that may be null.
 */
package com.lib.service.services

import android.app.Activity
import android.content.Context
import com.lib.base.callback.ICallback
import json.InfoMap

interface IAccountService : IBaseService {

    fun gotoLogin(source: String? = null)

    /**
     * Overload adding a nullable Boolean callback; both overloads default source to null.
     */
    fun gotoLogin(source: String? = null, callback: ICallback<Boolean>? = null)

    fun gotoBindPhone(topAct: Activity?)

    fun gotoBindEmail(topAct: Activity?)

    fun gotoChangeAvatar(topAct: Activity?)

    fun gotoChangePassword()

    fun gotoChangeNickname()

    fun gotoAccountCancel()

    fun signOut()

    fun isLogin(): Boolean

    fun getUserNo(): String

    fun getPhone(): String

    fun getAvatar(): String

    fun getNickName(): String

    fun isVip(): Boolean

    fun isVipWithExpire(): Boolean

    fun getVipStartDate(): String

    fun getVipEndDate(): String

    fun getTicket(): String

    fun getDeviceUid(): String

    fun getPassId(): Int

    fun gotoAdminPage(activity: Context?)

    fun getVipStatus(): Int

    fun getUpgradeVip(): InfoMap?

    fun getVipPlan(): String

    fun saveUpgradeVip(vip: Any?)

    /**
     * Every argument is optional, so a bare call passes a null uid, no callback and refresh set to
     * true.
     */
    fun getUserInfoFromServer(uid: String? = null, callback: ICallback<Boolean>? = null, refresh: Boolean = true)

    fun setDarkMode(isDarkMode: Boolean)

}
