/*
 * Gives Java static forms of EventBus helpers. postEvent forwards to the postEvent extension of
 * the event, register and unregister act on the default EventBus, and register2 and unregister2
 * forward to those two.
 */
package app.device

import org.greenrobot.eventbus.EventBus

/**
 * EventBusKt 扩展函数的静态调用形式 (Java 及 EventBusKt.xxx(obj) 调用)
 */
object EventBusKt {

    @JvmStatic
    fun postEvent(event: Any) = event.postEvent()

    @JvmStatic
    fun register(subscriber: Any) = EventBus.getDefault().register(subscriber)

    @JvmStatic
    fun unregister(subscriber: Any) = EventBus.getDefault().unregister(subscriber)

    @JvmStatic
    fun register2(subscriber: Any) = register(subscriber)

    @JvmStatic
    fun unregister2(subscriber: Any) = unregister(subscriber)
}
