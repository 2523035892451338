/*
 * Narrows a RecordTasksData response to its first task, giving null data when tasks is null or
 * empty; failures are emitted as a wrapper with the code and message, not as a Single error.
 */
package com.zendalor.core.api

import app.net.base.ErrorObserver
import com.zendalor.core.bean.RecordTaskItem
import com.zendalor.core.bean.RecordTasksData
import com.zendalor.core.bean.RespWrapper
import io.reactivex.SingleEmitter

class RecordTasksObserver(private val emitter: SingleEmitter<RespWrapper<RecordTaskItem>>) :
    ErrorObserver<RecordTasksData>() {

    override fun handleError(errorCode: Int, errMsg: String?) {
        emitter.onSuccess(RespWrapper(errorCode, errMsg))
    }

    override fun onNext(t: RecordTasksData) {
        emitter.onSuccess(RespWrapper(data = t.tasks?.getOrNull(0)))
    }
}
