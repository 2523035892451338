/*
 * Completes the File-upload emitter with code 200 and the data on success, or with errorCode,
 * errMsg and null data on failure, so callers can branch on the code.
 */
package com.zendalor.core.api

import app.net.base.ErrorObserver
import com.zendalor.core.bean.RespWrapper
import com.zendalor.core.bean.UploadFileData
import io.reactivex.SingleEmitter

class UploadFileWrapObserver(private val emitter: SingleEmitter<RespWrapper<out UploadFileData>>) :
    ErrorObserver<UploadFileData>() {
    override fun handleError(errorCode: Int, errMsg: String?) {
        emitter.onSuccess(RespWrapper(errorCode, errMsg, null))
    }

    override fun onNext(t: UploadFileData) {
        emitter.onSuccess(RespWrapper(200, null, t))
    }

}
