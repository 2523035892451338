package com.lib.account

import account.login.UserLogin
import android.app.Activity
import android.app.Application
import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.lib.account.data.UpgradeVip
import com.lib.base.callback.ICallback
import com.lib.service.services.IAccountService
import json.InfoMap

/**
 * 账号服务实现 - 通过 AccountManager 单例调用
 */
@Route(name = "账号服务", path = "/account/service")
class AccountServiceImpl : IAccountService {

    /**
     * 跳转到登录页面
     *
     * @param phone 手机号
     */
    override fun gotoLogin(phone: String?) {
        AccountManager.instance.gotoLogin(phone)
    }

    /**
     * 跳转到登录页面（带回调）
     *
     * @param phone 手机号
     * @param callback 登录完成回调
     */
    override fun gotoLogin(
        phone: String?,
        callback: ICallback<Boolean>?
    ) {
        AccountManager.instance.gotoLogin(phone, callback)
    }


    /**
     * The application argument is unused; init only makes sure the shared manager's SDK is
     * initialised.
     */
    override fun init(application: Application) {
        AccountManager.instance.ensureInitialized()
    }

    /**
     * 获取头像
     *
     * @return 头像 URL
     */
    override fun getAvatar(): String = AccountPrefs.getString("avatar")

    /**
     * 获取设备 UID
     *
     * @return 设备 UID
     */
    override fun getDeviceUid(): String = AccountPrefs.getString("deviceUid")

    /**
     * 获取昵称
     *
     * @return 昵称
     */
    override fun getNickName(): String = AccountPrefs.getString("nickname")

    /**
     * 获取登录用户 ID
     *
     * @return 登录用户 ID
     */
    override fun getPassId(): Int = AccountPrefs.getPassId()

    /**
     * 获取手机号
     *
     * @return 手机号
     */
    override fun getPhone(): String = AccountPrefs.getString("phone")

    /**
     * 获取登录票据
     *
     * @return 登录票据
     */
    override fun getTicket(): String = AccountPrefs.getString("ticket")

    /**
     * 获取升级 VIP 信息
     *
     * @return 升级 VIP 信息的 JSON 对象
     */
    override fun getUpgradeVip(): InfoMap? = AccountPrefs.getUpgradeVip()?.toJsonObject()

    /**
     * 获取用户信息
     *
     * @param from 来源
     * @param callback login 用户信息回调
     * @param forceRefresh 是否强制刷新
     */
    override fun getUserInfoFromServer(
        from: String?,
        callback: ICallback<Boolean>?,
        forceRefresh: Boolean
    ) {
        // A null callback passes null to UserLogin, so no completion is reported back.
        UserLogin.login(from,  callback?.let { UserInfoCallback(it) }, forceRefresh)
    }

    /**
     * 获取用户编号
     *
     * @return 用户编号
     */
    override fun getUserNo(): String = AccountPrefs.getString("userNo")

    /**
     * 获取 VIP 到期时间
     *
     * @return VIP 到期时间
     */
    override fun getVipEndDate(): String = AccountPrefs.getString("vipEndDate")

    /**
     * 获取 VIP 套餐
     *
     * @return VIP 套餐
     */
    override fun getVipPlan(): String = AccountPrefs.getString("vipPlan")

    /**
     * 获取 VIP 开始时间
     *
     * @return VIP 开始时间
     */
    override fun getVipStartDate(): String = AccountPrefs.getString("vipStartDate")

    /**
     * 获取 VIP 状态
     *
     * @return VIP 状态
     */
    override fun getVipStatus(): Int = AccountPrefs.getVipStatus()

    /**
     * 跳转到账号注销页面
     */
    override fun gotoAccountCancel() {
        AccountManager.instance.gotoCancelAccount()
    }

    /**
     * 跳转到管理员页面
     *
     * @param context 上下文
     */
    override fun gotoAdminPage(context: Context?) {
        AccountManager.instance.gotoAdminPage(context)
    }

    /**
     * 跳转到绑定邮箱页面
     *
     * @param activity Activity
     */
    override fun gotoBindEmail(activity: Activity?) {
        AccountManager.instance.gotoBindEmail(activity)
    }

    /**
     * 跳转到绑定手机页面
     *
     * @param activity Activity
     */
    override fun gotoBindPhone(activity: Activity?) {
        AccountManager.instance.gotoBindPhone(activity)
    }

    /**
     * 跳转到修改头像页面
     *
     * @param activity Activity 实例
     */
    override fun gotoChangeAvatar(activity: Activity?) {
        AccountManager.instance.gotoChangeAvatar(activity)
    }

    /**
     * 跳转到修改昵称页面
     */
    override fun gotoChangeNickname() {
        AccountManager.instance.gotoChangeNickname()
    }

    /**
     * 跳转到修改密码页面
     */
    override fun gotoChangePassword() {
        AccountManager.instance.gotoChangePassword()
    }

    /**
     * 是否处于登录状态
     *
     * @return true-已登录，false-未登录
     */
    override fun isLogin(): Boolean = AccountPrefs.isLogin()

    /**
     * 是否为 VIP
     *
     * @return true-是 VIP，false-不是 VIP
     */
    override fun isVip(): Boolean = AccountPrefs.isVip()

    /**
     * 是否为 VIP 且未过期
     *
     * @return true-是 VIP 且未过期，false-不是 VIP 或已过期
     */
    override fun isVipWithExpire(): Boolean = AccountPrefs.isVipWithExpire()

    /**
     * 保存升级 VIP 信息
     *
     * @param user 升级 VIP 信息对象
     */
    override fun saveUpgradeVip(user: Any?) {
        // Only UpgradeVip or null reaches AccountPrefs; any other type is ignored without a
        // message.
        if (user is UpgradeVip || user == null) {
            AccountPrefs.saveUpgradeVip(user as? UpgradeVip)
        }
    }

    /**
     * 设置暗黑模式
     *
     * @param isDarkMode 是否暗黑模式
     */
    override fun setDarkMode(isDarkMode: Boolean) {
        AccountManager.instance.setDarkMode2(isDarkMode)
    }

    /**
     * 退出登录
     */
    override fun signOut() {
        // Same full logout as an account failure, including the toast shown to the user.
        AccountManager.instance.logout()
    }

}
