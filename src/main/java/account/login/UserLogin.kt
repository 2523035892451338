/*
 * Runs login, login-with-user and logout requests through AccountApi. Each request gets a private
 * callback that stores or clears the account data in AccountPrefs, notifies AccountManager, and
 * then hands the outcome to the caller's optional callback. login reports its result as a business
 * login and forwards the caller's success and failure callbacks. loginWithUser also saves the user
 * and source, finishes the login and can show a toast. logout ignores the response.
 */
package account.login

import app.toast.ToastUtils
import app.util.AppContext as ContextProvider
import com.lib.account.AccountManager
import com.lib.account.AccountPrefs
import com.lib.account.R
import com.lib.account.api.AccountApi
import com.lib.account.data.UserInfoData
import com.lib.base.callback.ICallback
import com.lib.remote.RequestCallback
import com.usercenter2345.library1.model.User

object UserLogin {

    /**
     * account defaults to an empty string and is passed to notifyLogin whether the request
     * succeeds or fails.
     */
    fun login(account: String? = "", cb: RequestCallback<UserInfoData>? = null, isBusiness: Boolean = true) {
        AccountApi.fetchUserInfo(LoginCallback(account, cb), isBusiness)
    }

    fun logout() {
        AccountApi.logout(SilentCallback())
    }

    fun loginWithUser(account: String?, user: User?, from: String?, showToast: Boolean, cb: ICallback<Boolean>? = null) {
        val callback = LoginResultCallback(showToast, user, from, account, cb)
        AccountApi.fetchLoginUserInfo(callback)
    }

    private class LoginCallback(
        private val account: String?,
        private val cb: RequestCallback<UserInfoData>?
    ) : RequestCallback<UserInfoData> {
        /**
         * Saves the returned info, reports success to AccountManager, and only then forwards it to
         * cb.
         */
        override fun onSuccess(userInfo: UserInfoData?) {
            AccountPrefs.saveUserInfo(userInfo)
            AccountManager.instance.notifyBusinessLoginResult(true, true)
            AccountManager.instance.notifyLogin(account)
            cb?.onSuccess(userInfo)
        }

        /**
         * LoginCallback forwards completion to cb, but LoginResultCallback does not override
         * onCompleted.
         */
        override fun onCompleted() {
            cb?.onCompleted()
        }

        override fun onFail(code: Int, error: String?) {
            AccountPrefs.clearUserInfo()
            AccountManager.instance.notifyBusinessLoginResult(true, false)
            AccountManager.instance.notifyLogin(account)
            // The server's code and error are dropped, so the caller always sees -1 and "failed".
            cb?.onFail(-1, "failed")
        }
    }

    private class LoginResultCallback(
        private val showToast: Boolean,
        private val user: User?,
        private val from: String?,
        private val account: String?,
        private val cb: ICallback<Boolean>?
    ) : RequestCallback<UserInfoData> {
        override fun onSuccess(userInfo: UserInfoData?) {
            if (showToast) {
                ToastUtils.showLongToast(ContextProvider.context.getString(R.string.login_success))
            }
            // Unlike LoginCallback, this also saves the user and the from value together with the
            // returned info.
            AccountPrefs.saveLoginInfo(user, from, userInfo)
            AccountManager.instance.finishLogin()
            // The first flag is the inverse of showToast, so a login that shows a toast reports
            // false here.
            AccountManager.instance.notifyBusinessLoginResult(!showToast, true)
            AccountManager.instance.notifyLogin(account)
            cb?.onResult(true)
        }

        override fun onFail(code: Int, error: String?) {
            if (showToast) {
                ToastUtils.showLongToast(ContextProvider.context.getString(R.string.network_exception))
            }
            AccountPrefs.clearUserInfo()
            AccountManager.instance.finishLogin()
            AccountManager.instance.notifyBusinessLoginResult(!showToast, false)
            AccountManager.instance.notifyLogin(account)
            cb?.onResult(false)
        }
    }

    /** 静默回调：忽略结果。 */
    private class SilentCallback : RequestCallback<Any> {
        override fun onSuccess(data: Any?) {
        }
    }
}
