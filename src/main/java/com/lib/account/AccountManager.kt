/*
 * Wraps UserCenterSDK behind one lazily created shared instance: each entry point forwards to the
 * SDK, and most of them first call ensureInitialized so the SDK is configured once from the config
 * service and the saved V4 values. Initialization registers an init callback that tries an
 * automatic login and then attaches the user-info and image-loader listeners. It also registers
 * callbacks for a failed login status and an invalid account. Login state lives in AccountPrefs
 * and UserLogin, and both logout and the status-failure callback clear AccountPrefs and post a
 * LoginEvent on the event bus.
 */
package com.lib.account

import account.login.UserLogin
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.widget.ImageView
import app.device.EventBusKt.postEvent
import app.event.LoginEvent
import app.event.PlaceholderEvent
import app.toast.ToastUtils
import app.util.AppContext
import com.lib.base.callback.ICallback
import com.lib.main_service.IConfigService
import com.usercenter2345.AutoLoginCallback
import com.usercenter2345.UcInitCallBack
import com.usercenter2345.UserCenterSDK
import com.usercenter2345.callback.ILoginStatusFailureCallBack
import com.usercenter2345.config.UcDefaultConfig
import com.usercenter2345.library1.model.UcLoginType
import com.usercenter2345.library1.model.User
import com.usercenter2345.library1.util.DataUtil
import image.ImageLoader2
import log.LogUtil

/**
 * 账号管理器 - 统一封装 UserCenterSDK 的 API
 */
class AccountManager {

    // 配置服务
    private var configService: IConfigService? = IConfigService.opt()

    // SDK 初始化状态
    private var initialized: Boolean = false

    /**
     * Holds the shared instance and the static helpers that SDK callbacks route through; TAG
     * prefixes every log line this class writes.
     */
    companion object {
        const val TAG = "AccountManager"
        /**
         * Created on first access under a lock, so concurrent first callers get the same manager;
         * the SDK itself is not touched until ensureInitialized runs.
         */
        @JvmStatic
        val instance: AccountManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AccountManager()
        }


        /**
         * 初始化完成回调
         */
        @JvmStatic
        fun onInitComplete(manager: AccountManager) {
            // 注册回调
            manager.registerListeners()
        }

        /**
         * 账号失效处理
         */
        @JvmStatic
        fun onAccountInvalid(accountManager: AccountManager) {
            // Logout runs first, so AccountPrefs is already cleared and the LoginEvent posted
            // before the PlaceholderEvent goes out.
            accountManager.logout()
            postEvent(PlaceholderEvent())
        }

        /**
         * 加载图片
         */
        @JvmStatic
        fun loadImage(imageView: ImageView, url: String) {
            // Installed as the SDK's image loader in registerListeners; it loads with the
            // application context, not the view's own context.
            ImageLoader2.display(AppContext.getContext(), imageView, url, null, false)
        }
    }

    /**
     * 跳转到绑定邮箱页面
     *
     * @param activity Activity 实例
     */
    fun gotoBindEmail(activity: Activity?) {
        // Initialization runs even when activity is null, in which case nothing else happens.
        ensureInitialized()
        if (activity != null) {
            UserCenterSDK.getInstance().toBindEmailActivity(activity)
        }
    }

    /**
     * 完成登录（关闭登录页面）
     */
    fun finishLogin() {
        UserCenterSDK.getInstance().finishLoginActivity()
    }

    /**
     * 自动登录
     */
    fun autoLogin2() {
        ensureInitialized()
        LogUtil.info(TAG, "autoLogin: ")
        // Only a session that AccountPrefs marks as logged in is restored; otherwise the method
        // ends after initializing and logging.
        if (AccountPrefs.isLogin()) {
            // 设置自动登录回调
            UserCenterSDK.getInstance().setAutoLoginCallback(object : AutoLoginCallback {
                override fun autoLoginResultSuccess(
                    code: Int,
                    cookie: String?,
                    syncCodeV4: String?,
                    fpV4: String?,
                    ticketV4: String?,
                    user: User?
                ) {
                    // Code 0 saves the new ticket under "ticket", updates the SDK account with the
                    // returned V4 values and refreshes the app-side login. Code 1 logs out, and
                    // any other code leaves the state untouched.
                    if (code == 0) {
                        // 更新账号信息
                        AccountPrefs.saveString("ticket", ticketV4)
                        UserCenterSDK.getInstance()
                            .updateAccountV4(
                                AppContext.getContext(),
                                syncCodeV4,
                                fpV4,
                                ticketV4,
                                cookie
                            )
                        UserLogin.login()
                    } else if (1 == code) {
                        logout()
                    }
                }

                // Any failure ends the local session through logout, which also shows a toast and
                // posts a LoginEvent.
                override fun autoLoginFailResult(code: Int, message: String?) {
                    logout()
                }
            })
            // 获取已保存的 SDK V4 标识
            val cookie = DataUtil.getSharePreData(AppContext.getContext(), "Cookie")
            val syncCode = DataUtil.getSharePreData(AppContext.getContext(), "syncCodeV4")
            val fpV4 = DataUtil.getSharePreData(AppContext.getContext(), "fpV4")
            val ticketV4 = DataUtil.getSharePreData(AppContext.getContext(), "ticketV4")
            UserCenterSDK.getInstance().autoLogin(AppContext.getContext(), cookie, syncCode, fpV4, ticketV4)
        }
    }

    /**
     * 跳转到注销账号页面
     */
    fun gotoCancelAccount() {
        // No ensureInitialized call here; the page opens only while AccountPrefs says the user is
        // logged in.
        if (AccountPrefs.isLogin()) {
            UserCenterSDK.getInstance().toCancelAccountActivity()
        }
    }

    /**
     * 跳转到管理员页面
     *
     * @param context 上下文
     */
    fun gotoAdminPage(context: Context?) {
        ensureInitialized()
        if (context != null) {
            UserCenterSDK.getInstance().toAdminPageActivity(context)
        }
    }

    /**
     * 跳转到绑定手机号页面
     *
     * @param activity Activity 实例
     */
    fun gotoBindPhone(activity: Activity?) {
        ensureInitialized()
        if (activity != null) {
            UserCenterSDK.getInstance().toBindPhoneActivity(activity)
        }
    }

    /**
     * 跳转到修改头像页面
     *
     * @param activity Activity 实例
     */
    fun gotoChangeAvatar(activity: Activity?) {
        ensureInitialized()
        if (activity != null) {
            UserCenterSDK.getInstance().toChangeAvatar(activity, "")
        }
    }

    /**
     * 跳转到修改昵称页面
     */
    fun gotoChangeNickname() {
        ensureInitialized()
        UserCenterSDK.getInstance().toModifyNicknameActivity()
    }

    /**
     * 确保 UserCenterSDK 已初始化
     */
    fun ensureInitialized() {
        // The flag is set only when initUserCenter returns without throwing, so a throwing attempt
        // is retried on the next call. The early return for a missing config service also counts
        // as done, and nothing in this class clears the flag.
        if (initialized) return
        try {
            initUserCenter()
            initialized = true
        } catch (err: Throwable) {
            err.printStackTrace()
        }
    }

    /**
     * 跳转到修改密码页面
     */
    fun gotoChangePassword() {
        ensureInitialized()
        UserCenterSDK.getInstance().toChangePasswordActivity()
    }

    /**
     * 初始化 UserCenterSDK
     */
    fun initUserCenter() {
        // Without a config service there are no IDs or keys to configure, so the SDK is not
        // initialized.
        if (configService == null) {
            return
        }

        val uiOptions = UcDefaultConfig.UiOption()
            .setButtonTextColor(Color.WHITE)
            .setNeedLoginBackIcon(true)
            .setTitleAlignLeft(false)

        // The saved phone and the three V4 values read below go to the SDK together through
        // setUserInfoV4.
        val phone = AccountPrefs.getString("phone")
        // 登录类型
        val supportLoginType = mutableListOf<UcLoginType>()
        // Only phone and WX login are offered.
        supportLoginType.add(UcLoginType.PHONE)
        supportLoginType.add(UcLoginType.WX)
        // 构建配置
        val shared = DataUtil.getSharePreData(AppContext.getContext(), "syncCodeV4")
        val fp = DataUtil.getSharePreData(AppContext.getContext(), "fpV4")
        val ticket = DataUtil.getSharePreData(AppContext.getContext(), "ticketV4")
        var config = UcDefaultConfig()
            .setUserCenterInfo(
                configService!!.getUCMid(),
                configService!!.getUCAesKey(),
                configService!!.getUCAesIv(),
                configService!!.getUCSignKey()
            )
            .setUserInfoV4(phone, shared, fp, ticket)
            .setUiOptions(uiOptions)
            .setAppChannel(AppContext.getChannel())
            .setLogEnable(configService!!.isDev())
            .setFastVerifyEnable(false)
            .setNeedRequestPermission(false)
            .setLoginType(supportLoginType)
            .setWeChatId(configService!!.getWxAppId())
            .setAutoRequest(true)

        // SDK 初始化
        UserCenterSDK.getInstance().setSaveUserProtocolStatus(false, false)
        // The init callback runs whatever the code is: it first tries automatic login, then
        // registers the listeners, so those listeners are absent until the SDK reports back.
        UserCenterSDK.getInstance().init(AppContext.getContext(), config, object : UcInitCallBack {
            override fun initResult(code: Int, message: String) {
                LogUtil.info(TAG, "UserCenterSDK initResult code:$code ,message:$message")
                autoLogin2()
                onInitComplete(this@AccountManager)
            }

            override fun permissionRefused() {
            }

        })
        // 登录状态异常回调
        UserCenterSDK.getInstance().setLoginStatusFailureCallBack(object : ILoginStatusFailureCallBack {
            // Clears local account data and posts a LoginEvent, but unlike logout it shows no
            // toast and does not call the SDK's loginOut or signOut.
            override fun onStatusFailure(code: Int, message: String) {
                AccountPrefs.clear()
                notifyLogin("")
            }

        })
        // 账号异常回调
        UserCenterSDK.getInstance().setAccountCallback {
            // An invalid account runs the full logout and then posts a PlaceholderEvent.
            onAccountInvalid(this@AccountManager)
        }
    }

    /**
     * 账号登录结果-回调SDK
     * @param statusSuccess 是否登陆成功
     * @param statusCancel 是否用户选择取消登录
     */
    fun notifyBusinessLoginResult(statusSuccess: Boolean, statusCancel: Boolean) {
        ensureInitialized()
        UserCenterSDK.getInstance().onBusinessLoginResult(statusSuccess, statusCancel)
    }

    /**
     * 通知登录
     */
    fun notifyLogin(phone: String?) {
        LogUtil.info(TAG, "notifyLogin: $phone")
        // The phone goes into the LoginEvent as given; logout and the status-failure callback pass
        // an empty string.
        postEvent(LoginEvent(phone))
    }

    /**
     * 注册回调
     */
    fun registerListeners() {
        // Called from the init callback, after autoLogin2 has started.
        UserCenterSDK.getInstance().setUserInfoChangedCallback(UserInfoListener())

        // 图片加载回调
        UserCenterSDK.getInstance().setImageLoaderListener { imageView, url -> loadImage(imageView, url) }

    }

    /**
     * 跳转到登录页面（带回调）
     *
     * @param phone 手机号
     * @param callback 登录完成回调
     */
    fun gotoLogin(phone: String? = "", callback: ICallback<Boolean>? = null) {
        ensureInitialized()
        // The login page is launched from the application context. The phone and callback travel
        // in LoginCallback, which completes the app-side login when the SDK reports success.
        UserCenterSDK.getInstance().toLoginActivity(AppContext.getContext(), false, false, LoginCallback(phone,callback))
    }

    /**
     * 设置暗黑模式
     *
     * @param isDarkMode 是否暗黑模式
     */
    fun setDarkMode2(isDarkMode: Boolean) {
        UserCenterSDK.getInstance().setDarkMode(isDarkMode)
    }

    /**
     * 退出登录
     */
    fun logout() {
        // The steps run in order: toast, app-side logout, clearing AccountPrefs and posting the
        // LoginEvent, then the SDK loginOut and signOut. LogoutCallback ignores the SDK's result,
        // so local state is cleared whatever that request returns.
        ToastUtils.showShortToast("已退出登录")
        UserLogin.logout()
        AccountPrefs.clear()
        notifyLogin("")
        UserCenterSDK.getInstance().loginOut(LogoutCallback())
        UserCenterSDK.getInstance().signOut()
    }

    /**
     * 跳转到登录页面（默认）
     */
    fun gotoLoginDefault() {
        // Passes an empty phone and no callback.
        gotoLogin("")
    }
}
