/*
 * Feeds the clear-brush result into a SingleEmitter: a TaskResult is wrapped as data, and a
 * failure becomes a wrapper carrying the error code and message instead of a Single error.
 */
package com.zendalor.core.api

import app.net.base.ErrorObserver
import com.zendalor.core.bean.RespWrapper
import com.zendalor.core.bean.TaskResult
import io.reactivex.SingleEmitter

class ImageClearBrushObserver(private val emitter: SingleEmitter<RespWrapper<TaskResult>>) :
    ErrorObserver<TaskResult>() {
    override fun handleError(errorCode: Int, errMsg: String?) {
        emitter.onSuccess(RespWrapper(errorCode, errMsg))
    }

    override fun onNext(t: TaskResult) {
        emitter.onSuccess(RespWrapper(data = t))
    }
}
