/*
 * Singleton main-looper handler that fetches orders awaiting payment reporting, logs statistics
 * for each one, and confirms each order through ReportRepository.finishReport. requestReport
 * starts the fetch. On success, handleReportData resets the fetch counter, sends a success event
 * plus optional first-pay and limited-time events per non-null order, and calls sendRequest. When
 * either request fails, a delayed message is posted back here, and handleMessage routes it to the
 * matching method. Both retry counters are shared with the callbacks and guarded by this object's
 * monitor.
 */
package order.report

import android.os.Handler
import android.os.Looper
import android.os.Message
import app.device.ServiceLocator
import com.zendalor.core.api.ReportRepository
import com.zendalor.core.report.NeedReportData
import com.lib.remote.RequestCallback
import com.lib.service.data.WlbEvent

object PayReportHandler : Handler(Looper.getMainLooper()) {
    private const val MSG_REPORT = 10001
    private const val MSG_SEND_EVENT = 10002
    /**
     * The counter is checked with > before it is incremented, so counts 0 through 10 each make a
     * call: at most 11 calls, the first plus 10 retries.
     */
    private const val MAX_RETRY = 10
    private const val RETRY_DELAY_MS = 500L

    // requestReport：初次请求之外最多重试 10 次
    private var reportRetryCount = 0

    // sendRequest：每个订单各自的请求次数，初次请求之外最多重试 10 次
    private val sendRetryCounts = HashMap<String, Int>()

    // 请求待上报的订单，超过重试上限后不再请求
    @Synchronized
    fun requestReport() {
        // Only handleReportData resets the counter, and it runs only after a successful fetch, so
        // once the limit is passed every later call returns at once.
        if (reportRetryCount > MAX_RETRY) return
        reportRetryCount++

        ReportRepository.fetchNeedReport(ReportRequestCallback())
    }

    private class ReportRequestCallback : RequestCallback<NeedReportData> {
        override fun onSuccess(data: NeedReportData?) {
            // 直接交给 PayReportHandler 处理
            PayReportHandler.handleReportData(data)
        }

        override fun onFail(code: Int, msg: String?) {
            // 等待一段时间再请求一次
            sendEmptyMessageDelayed(MSG_REPORT, RETRY_DELAY_MS)
        }

        override fun onCompleted() {
            super.onCompleted()
        }
    }

    // 处理上报数据中每个订单
    private fun handleReportData(data: NeedReportData?) {
        // The reset happens on any success, even when data is null.
        synchronized(this) { reportRetryCount = 0 }
        // A null data object or a null orderList sends nothing.
        data?.orderList?.forEach { order ->
            if (order == null) return@forEach

            // 发送 success 日志
            val successEvent = WlbEvent(
                position1 = "success",
                position2 = "tab",
                position3 = "pay",
                size = order.source,
                from = order.amount.toString(),
                btnText = order.tabType,
                vipType = order.vipType,
                custom3 = order.orderNo
            )
            ServiceLocator.getStatisticsService()?.sendEvent(successEvent)

            // 首次支付上报
            if (order.isFirst == "1") {
                val firstEvent = WlbEvent(
                    position1 = "success",
                    position2 = "first",
                    position3 = "pay",
                    from = order.amount.toString(),
                    size = order.source,
                    btnText = order.tabType,
                    vipType = order.vipType,
                    custom3 = order.orderNo
                )
                ServiceLocator.getStatisticsService()?.sendEvent(firstEvent)
            }

            // 倒计时支付上报
            if (order.isLimitedTime == "1") {
                val limitedEvent = WlbEvent(
                    position1 = "success",
                    position2 = "limitedtime",
                    position3 = "pay",
                    size = order.limitedTimeS
                )
                ServiceLocator.getStatisticsService()?.sendEvent(limitedEvent)
            }

            // 对每个订单调用 sendRequest
            sendRequest(order.orderNo)
        }
    }

    @Synchronized
    private fun sendRequest(orderNo: String?) {
        if (orderNo.isNullOrEmpty()) {
            return
        }

        // Same counting as reportRetryCount, but per order. Once the count exceeds 10, the entry
        // is dropped, so a later report of the same order starts again from 0.
        val attempts = sendRetryCounts[orderNo] ?: 0
        if (attempts > MAX_RETRY) {
            sendRetryCounts.remove(orderNo)
            return
        }
        sendRetryCounts[orderNo] = attempts + 1

        ReportRepository.finishReport(orderNo, SendRetryCallback(orderNo))
    }

    private class SendRetryCallback(private val orderNo: String) : RequestCallback<Any> {
        override fun onSuccess(data: Any?) {
            // Removing the entry on success keeps the map from holding finished orders.
            synchronized(PayReportHandler) { PayReportHandler.sendRetryCounts.remove(orderNo) }
        }

        override fun onFail(code: Int, msg: String?) {
            val msg = Message.obtain().apply {
                what = MSG_SEND_EVENT
                // handleMessage reads the order number back from obj and casts it to String?.
                obj = orderNo
            }

            PayReportHandler.sendMessageDelayed(msg, RETRY_DELAY_MS)
        }

        override fun onCompleted() {
            super.onCompleted()
        }
    }

    /**
     * Runs on the main looper; both delayed retries come back through this method.
     */
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        when (msg.what) {
            MSG_REPORT -> requestReport()
            MSG_SEND_EVENT -> sendRequest(msg.obj as String?)
        }
    }
}
