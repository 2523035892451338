package com.lib.base.callback

/**
 * 通用结果回调
 */
interface ICallback<T> {

    fun onResult(data: T?)
}
