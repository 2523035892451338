/*
 * Configures the WlbStatistic analytics SDK through WlbConfigure, then initializes it and sets
 * version info on its app client. After that it queues EventReporter.report() on TaskScheduler.
 * All WlbConfigure settings are applied before WlbStatistic.init is called.
 */
package app.device2

import android.app.Application
import app.util.AppContext
import com.statistic2345.WlbConfigure
import com.statistic2345.WlbStatistic
import com.statistic2345.internal.bean.BeanPrivacy
import config.DebugConfig
import java.util.HashSet
import report.EventReporter
import task.TaskScheduler

/**
 * 统计埋点初始化处理器
 */
object StatisticInitializer {

fun init(application: Application?) {
    // 日志开关
    WlbConfigure.setDebugEnable(DebugConfig.isDebug)
    // 提交策略授权结果
    WlbConfigure.submitPolicyGrantResult(true)
    WlbConfigure.setMainChannel(AppContext.getChannel()) // 设置主渠道

    // 开启进程监控
    WlbConfigure.setProcessMonitorEnable(true)
    // 关闭第三方应用流量数据统计
    WlbConfigure.setThirdAppsTrafficDataEnable(false)
    // 关闭虚拟安装包检测
    WlbConfigure.setCheckVirtualApkEnable(false)
    // 关闭作弊安装包数据上报
    WlbConfigure.setCheatInstallApkDataEnable(false)
    // 应用到达上报间隔（小时）
    WlbConfigure.setAppArriveIntervalHours(2)

    // 隐私弹框配置
    val privacyConfig = BeanPrivacy.newBuilder()
            .setUserFromUpdateShow(true)// 设置升级用户是否需要弹窗
            .setForceShow(false)// 设置是否每次必定需要弹窗
            .build()
    WlbConfigure.setPrivacyConfig(privacyConfig)

    // 自定义收集列表黑名单
    WlbConfigure.setActivityBlackList(HashSet())

    // 在构造uid前不检测运行时权限
    WlbConfigure.setCheckPermissionBeforeCreateUid(false)

    // The nullable application is passed straight through; if getAppClient returns null, version
    // code and name are simply not set.
    WlbStatistic.init(application)
    val engine = WlbStatistic.getAppClient(application)
    if (engine != null) {
        engine.setVersionCode(AppContext.getVersionCode())
        engine.setVersionName(AppContext.getVersionName())
    }

    // startDeferredTasks is handed to TaskScheduler.execute instead of being run directly by
    // init's caller.
    TaskScheduler.execute { startDeferredTasks() }
}

fun startDeferredTasks() {
    EventReporter.report()
}
}
