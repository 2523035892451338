package com.lib.remote

/**
 * Result of a request. onCompleted follows onSuccess or onFail.
 */
interface RequestCallback<in T> {

    fun onSuccess(data: T?)

    fun onFail(code: Int, message: String?) {
    }

    fun onCompleted() {
    }
}
