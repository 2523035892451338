/*
 * Tracks a time-limited trial in LocalCache's "main" group. setTrialConfig stores a switch and a
 * duration in seconds, and startTrial writes a start timestamp once. isTrialAvailable combines the
 * switch, the account's VIP state and isTrialExpired, which compares the time elapsed since the
 * start with the configured duration. showTrialDialog starts the clock before it works out the
 * remaining time, then forwards button clicks to the caller's listeners and sends statistics
 * events. After clearTrialStart, the next startTrial records a fresh start.
 */
package app.debug

import android.app.Activity
import app.device.ServiceLocator
import app.util.LocalCache
import app.util.TimeFormatter
import com.zendalor.core.ui.dialog.TwoButtonDialog
import com.lib.service.data.WlbEvent

/**
 * 试用管理工具类
 *
 * ## 功能
 * 1. 试用开关管理
 * 2. 试用时长配置
 * 3. 试用时间记录（本地缓存）
 * 4. 试用过期检测
 * 5. 试用引导弹窗
 */
class TrialManager {

    companion object {

        /**
         * 开始试用（仅在未记录过时记录试用开始时间）
         */
        fun startTrial() {
            // Writing only when the key is absent keeps the first start time, so later calls, such
            // as each time the dialog opens, do not restart the clock.
            if (!LocalCache.contains(
                    "main", "key_trial_start_time"
                )
            ) {
                LocalCache.putLong(
                    "main",
                    "key_trial_start_time",
                    System.currentTimeMillis()
                )
            }
        }

        /**
         * 检查试用是否可用
         *
         * 判断逻辑：
         * 1. 试用开关是否开启
         * 2. 用户不是 VIP
         * 3. 试用未过期
         *
         * @return true 表示可以试用
         */
        fun isTrialAvailable(): Boolean {
            // 判断试用条件：开关开启 + 非VIP + 试用未过期
            return LocalCache.getBoolean(
                "main",
                "key_trial_switch",
                false
            ) && !ServiceLocator.getAccountService().isVipWithExpire() && !isTrialExpired()
        }

        /**
         * 清除试用开始时间
         */
        fun clearTrialStart() {
            // After removal, getElapsedTrialTime returns 0 until startTrial runs again.
            LocalCache.remove("main", "key_trial_start_time")
        }

        /**
         * 获取试用总时长（毫秒）
         *
         * 从本地缓存读取试用时长配置（秒）
         * 自动转换为毫秒
         *
         * @return 试用总时长（毫秒）
         */
        fun getTrialDurationMillis(): Long {
            // The stored value is in seconds; for example, 3600 becomes 3,600,000 ms. A missing
            // key gives 0, which isTrialExpired treats as expired.
            return if (LocalCache.contains("main", "key_trial_time")) {
                LocalCache.getLong(
                    "main",
                    "key_trial_time",
                    0L
                ) * 1000 // 转换为毫秒
            } else 0L
        }

        /**
         * 获取试用开始时间
         *
         * @return 试用开始时间戳（毫秒）
         */
        fun getTrialStartTime(): Long {
            // Returns 0 when no start has been recorded.
            return LocalCache.getLong(
                "main", "key_trial_start_time", 0L
            )
        }

        /**
         * 获取已试用时长（毫秒）
         *
         * @return 已试用时长（毫秒），未开始试用返回 0
         */
        fun getElapsedTrialTime(): Long {
            // Until startTrial has run, the elapsed time is 0, so a configured trial counts as
            // unexpired before it starts.
            if (!LocalCache.contains(
                    "main", "key_trial_start_time"
                )
            ) {
                return 0L
            }

            // 获取试用开始时间
            val startTime = getTrialStartTime()
            // A stored timestamp of 0 or less is also treated as not started, instead of giving an
            // elapsed time measured from the epoch.
            if (startTime <= 0L) {
                return 0L
            }

            // 计算已试用时长
            return System.currentTimeMillis() - startTime
        }

        /**
         * 检查试用是否过期
         *
         * 判断逻辑：
         * 1. 试用时长未配置 → 已过期
         * 2. 已试用时长 > 试用总时长 → 已过期
         *
         * @return true 表示已过期
         */
        fun isTrialExpired(): Boolean {
            val trialDuration = getTrialDurationMillis()
            // A duration of 0 or less, including a missing config, counts as expired, so
            // isTrialAvailable returns false.
            if (trialDuration <= 0) {
                return true
            }

            // The comparison is strictly greater, so at exactly the full duration the trial is
            // still unexpired. With a duration of 60,000 ms and a start 70,000 ms ago, the result
            // is expired.
            return getElapsedTrialTime() > trialDuration
        }

        /**
         * 设置试用配置
         *
         * @param switch 试用开关
         * @param time   试用时长（秒）
         */
        fun setTrialConfig(switch: Boolean, time: Long) {
            // time is stored in seconds; getTrialDurationMillis multiplies it by 1000 when read.
            LocalCache.putBoolean("main", "key_trial_switch", switch)
            LocalCache.putLong("main", "key_trial_time", time)
        }

        /**
         * 显示试用弹窗
         *
         * ## 功能
         * 1. 显示试用福利弹窗
         * 2. 展示剩余试用时间
         * 3. 提供"开通会员"和"免费试用"按钮
         *
         * ## 流程
         * 1. 检查 Activity 是否为空
         * 2. 标记试用开始时间
         * 3. 计算剩余试用时长
         * 4. 显示弹窗
         * 5. 发送统计事件
         *
         * @param activity     当前 Activity
         * @param negativeText "开通会员"按钮的点击监听
         * @param positiveText "免费试用"按钮的点击监听
         */
        fun showTrialDialog(
            activity: Activity?,
            negativeText: TwoButtonDialog.NegativeClickListener?,
            positiveText: TwoButtonDialog.PositiveClickListener?,
        ) {
            // 检查 Activity 是否为空
            if (activity == null) return

            // 标记试用开始时间
            startTrial()

            // 计算剩余试用时长
            val trialDuration = getTrialDurationMillis()
            // Formats the full configured trial length for the first line of the dialog text.
            val trialTime1 = TimeFormatter.formatDuration(trialDuration)
            // The remaining time is total minus elapsed; with 600,000 ms total and 150,000 ms
            // elapsed, 450,000 ms is formatted. After expiry the difference is negative and is
            // passed to formatDuration unchanged.
            val trialTime2 = TimeFormatter.formatDuration(trialDuration - getElapsedTrialTime())

            // 显示试用弹窗
            TwoButtonDialog.create(activity)
                .setTitleText("试用福利")
                .setContentText("您有${trialTime1}的免费试用机会\n也可开通终身会员使用\n试用时间剩余${trialTime2}")
                .setCenter(true)
                .setNegativeText("开通会员")
                .setNegativeClickListener { dialog -> onNegativeClick(negativeText, dialog) }
                .setPositiveText("免费试用")
                .setPositiveClickListener { dialog -> onPositiveClick(positiveText, dialog) }
                .show()

            // 发送统计事件
            ServiceLocator.getStatisticsService().sendEvent(
                WlbEvent("show", "window", "try")
            )
        }

        /**
         * 免费试用按钮点击处理
         *
         * 回调原始监听器并发送统计事件
         *
         * @param listener 原始监听器
         * @param dialog   弹窗实例
         */
        internal fun onPositiveClick(listener: TwoButtonDialog.PositiveClickListener?, dialog: TwoButtonDialog) {
            // 回调原始监听器
            listener?.onButtonClicked(dialog)
            // 发送统计事件
            ServiceLocator.getStatisticsService().sendEvent(
                WlbEvent("click", "yes", "try")
            )
        }

        /**
         * 开通会员按钮点击处理
         *
         * 回调原始监听器并发送统计事件
         *
         * @param listener 原始监听器
         * @param dialog   弹窗实例
         */
        internal fun onNegativeClick(listener: TwoButtonDialog.NegativeClickListener?, dialog: TwoButtonDialog) {
            // 回调原始监听器
            listener?.onButtonClicked(dialog)
            // 发送统计事件
            ServiceLocator.getStatisticsService().sendEvent(
                WlbEvent("click", "vip", "try")
            )
        }
    }
}
