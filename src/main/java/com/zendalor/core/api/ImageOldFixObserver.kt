/*
 * Completes the old-photo repair emitter with the TaskResult as data, or with a wrapper holding
 * the code and message when the request fails, so await returns either way.
 */
package com.zendalor.core.api

import app.net.base.ErrorObserver
import com.zendalor.core.bean.RespWrapper
import com.zendalor.core.bean.TaskResult
import io.reactivex.SingleEmitter

class ImageOldFixObserver(private val emitter: SingleEmitter<RespWrapper<TaskResult>>) :
    ErrorObserver<TaskResult>() {
    override fun handleError(errorCode: Int, errMsg: String?) {
        emitter.onSuccess(RespWrapper(errorCode, errMsg))
    }

    override fun onNext(t: TaskResult) {
        emitter.onSuccess(RespWrapper(data = t))
    }
}
