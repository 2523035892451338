/*
 * Adapts an ICallback<Boolean> for a user-info request: the returned data is ignored, onCompleted
 * always reports true, and failures go to the default handler.
 */
package com.lib.account

import com.lib.account.data.UserInfoData
import com.lib.base.callback.ICallback
import com.lib.remote.RequestCallback

/**
 * 用户信息回调
 */
class UserInfoCallback(private val callback: ICallback<Boolean>) :
    RequestCallback<UserInfoData> {

    override fun onSuccess(result: UserInfoData?) {
    }

    override fun onCompleted() {
        callback.onResult(true)
    }

    override fun onFail(code: Int, message: String?) {
        super.onFail(code, message)
    }
}
