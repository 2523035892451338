/*
 * Receives the SDK's logout request result and ignores both success and failure.
 */
package com.lib.account

import com.usercenter2345.callback.UserLoginOutRequestCallBack

class LogoutCallback : UserLoginOutRequestCallBack {
    override fun onFail(
        code: Int,
        message: String?
    ) {
    }

    override fun onResult(successful: Boolean) {
    }
}
