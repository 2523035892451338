/*
 * Lets any object post itself to, register with or unregister from the default EventBus, and Java
 * callers reach these as statics of EventBusExt.
 */
@file:JvmName("EventBusExt")

package app.device

import log.LogUtil
import org.greenrobot.eventbus.EventBus

/**
 * EventBus扩展函数
 */

/**
 * 发送EventBus事件
 */
fun Any.postEvent() {
    LogUtil.d("EventPoster", "postEvent: $this")
    EventBus.getDefault().post(this)
}

fun Any.register2() = EventBus.getDefault().register(this)

fun Any.unregister2() = EventBus.getDefault().unregister(this)
