/*
 * Handles the result of the login page opened by AccountManager.gotoLogin. On success it saves the
 * ticket and hands the V4 values back to the SDK. It then finishes the app-side login through
 * UserLogin, using the phone and callback given at construction. Privacy and protocol link taps
 * open the app's own pages.
 */
package com.lib.account

import account.login.UserLogin
import app.util.AppContext
import com.lib.base.callback.ICallback
import com.lib.main_service.IMainService
import com.usercenter2345.UserCenterSDK
import com.usercenter2345.callback.ILoginCallBack
import com.usercenter2345.library1.model.User

class LoginCallback(val phone: String?, val callback: ICallback<Boolean>?) : ILoginCallBack() {
    override fun onLoginSuccessV4(
        cookie: String?,
        syncCodeV4: String?,
        fpV4: String?,
        ticketV4: String?,
        user: User?,
        status: Int
    ) {
        AccountPrefs.saveString("ticket", ticketV4)
        UserCenterSDK.getInstance().updateAccountV4(
            AppContext.getContext(),
            syncCodeV4,
            fpV4,
            ticketV4,
            cookie
        )
        // The true flag and the callback pass straight through, and UserLogin decides when the
        // callback fires.
        UserLogin.loginWithUser(phone, user,ticketV4, true, callback)
    }

    override fun onPrivacyClick(url: String?) {
        IMainService.opt().openPrivacy()
    }

    override fun onProtocolClick(url: String?) {
        IMainService.opt().openUserProtocol()
    }

    override fun onPromotionCommitmentLetterClick(url: String?) {

    }

    override fun onOperatorProtocolClick(oname: String?, ourl: String?) {

    }
}
