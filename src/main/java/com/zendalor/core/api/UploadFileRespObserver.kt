/*
 * Completes the byte-upload emitter: on success the wrapper holds only the data, leaving its code
 * at RespWrapper's default, and on failure it carries errorCode and errMsg.
 */
package com.zendalor.core.api

import app.net.base.ErrorObserver
import com.zendalor.core.bean.RespWrapper
import com.zendalor.core.bean.UploadFileData
import io.reactivex.SingleEmitter

//单文件上传监听
class UploadFileRespObserver(private val emitter: SingleEmitter<RespWrapper<UploadFileData>>) :
    ErrorObserver<UploadFileData>() {
    override fun handleError(errorCode: Int, errMsg: String?) {
        emitter.onSuccess(RespWrapper(errorCode, errMsg))
    }

    override fun onNext(t: UploadFileData) {
        emitter.onSuccess(RespWrapper(data = t))
    }
}
