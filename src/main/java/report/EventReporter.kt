/*
 * Sends statistic events to the WlbStatistic client of the app context and queues their ids in
 * pending while no client exists yet. The no-argument report drains that queue once a client is
 * available. getHeaderInfo builds the common device and app fields as JSON.
 */
package report

import app.device2.DeviceInfo
import app.util.AppContext
import com.lib.service.data.WlbEvent
import com.statistic2345.WlbStatistic
import org.json.JSONObject

/**
 * 武林榜统计事件上报: 事件 id 为 position1_position2_position3;
 * 统计 SDK 初始化前的事件先排队, 初始化后由 report() 补发
 */
object EventReporter {

    private val pending = ArrayList<String>()

    @JvmStatic
    fun report(event: WlbEvent?) {
        if (event == null) return
        // Null and empty positions are dropped before joining, so home, null and click give
        // home_click; if all three are missing the event is ignored.
        val eventId = listOfNotNull(event.position1, event.position2, event.position3)
            .filter { it.isNotEmpty() }
            .joinToString("_")
        if (eventId.isEmpty()) return
        val client = WlbStatistic.getAppClient(AppContext.getContext())
        if (client == null) {
            synchronized(pending) { pending.add(eventId) }
            return
        }
        client.onEvent(eventId)
    }

    /**
     * 补发 SDK 初始化前排队的事件
     */
    @JvmStatic
    fun report() {
        val client = WlbStatistic.getAppClient(AppContext.getContext()) ?: return
        // Copies and clears under the lock, then sends outside it, so events queued meanwhile wait
        // for the next flush; with no client yet the queue is kept.
        val events = synchronized(pending) {
            val copy = ArrayList(pending)
            pending.clear()
            copy
        }
        events.forEach { client.onEvent(it) }
    }

    /**
     * 统计公共头信息
     */
    @JvmStatic
    fun getHeaderInfo(): JSONObject? {
        return try {
            JSONObject().apply {
                // Missing device values are written as empty strings; any exception while building
                // prints its stack trace and returns null.
                put("uid", DeviceInfo.getWlbUid() ?: "")
                put("uuid", DeviceInfo.getWlbUuid() ?: "")
                put("androidId", DeviceInfo.getAndroidId() ?: "")
                put("oaid", DeviceInfo.getOaid() ?: "")
                put("brand", DeviceInfo.getBrand() ?: "")
                put("model", DeviceInfo.getModel() ?: "")
                put("channel", AppContext.getChannel())
                put("versionName", AppContext.getVersionName())
                put("versionCode", AppContext.getVersionCode())
                put("packageName", AppContext.getPackageName())
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
