/*
 * Sets up shared app metadata and debug flags in attachBaseContext for every process, and starts
 * SDKs from onCreate only in the main process. initSdks fixes the startup order: main looper crash
 * guarding, then local cache, the permission library and environment setup, then the analytics
 * pre-init and routing. Next comes SdkInitializer.initAll, which does nothing until privacy
 * consent is recorded. The database, analytics helper and VisibleObserver are set up last.
 */
package com.zendalor.os

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.zendalor.R
import com.zendalor.core.dao.DbHelper
import com.zendalor.core.route.RouteNavigator
import com.zendalor.os.crash.CrashInterceptor
import appbase.AppBootstrap
import config.AppConfig
import app.util.AppContext
import config.DebugConfig
import process.ProcessHelper
import utils.AnalyticsHelper
import app.util.AppInfo

class MApplication : Application() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // MultiDex.install comes before AppContext.attach and the configure calls, so classes in
        // secondary dex files are loadable on runtimes without native multidex.
        MultiDex.install(base)
        AppContext.attach(this)
        configureSdkDefaults()
        // configureFlags runs here, not in onCreate, so the environment and debug flag are set in
        // secondary processes too.
        configureFlags()
    }

    override fun onCreate() {
        super.onCreate()
        // Secondary processes keep the metadata and flags from attachBaseContext but skip all SDK
        // initialization.
        if (!ProcessHelper.isMainProcess()) {
            return
        }
        initSdks()
    }

    fun configureSdkDefaults() {
        AppInfo.init(this)
        AppInfo.setProduct("tomato")
        AppInfo.setAppName(getString(R.string.app_name))
        AppInfo.setPackageName("com.zendalor.tomato")
        // 设置 appId
        AppInfo.setAppId(10000)
        // 设置版本号
        AppInfo.setVersionName("1.0.0")
        AppInfo.setChannel("gf_default")
    }

    fun configureFlags() {
        DebugConfig.environment = AppConfig.defaultEnvironment
        DebugConfig.enabled = false
    }

    fun initSdks() {
        CrashInterceptor.guardMainLooper()
        disableSecClipboard()
        reserved()

        SdkInitializer.initPrivacy(this)
        SdkInitializer.initEPermission(this)
        SdkInitializer.initEnv()
        SdkInitializer.placeholder()
        AppBootstrap.prepare()
        // The pre-init runs on every main-process start, while the full UMConfigure.init happens
        // inside initAll only once consent is granted.
        SdkInitializer.preInitUmeng()
        RouteNavigator.initialize(this)
        SdkInitializer.initAll(this)
        AppBootstrap.finish()
        // dao database initialization
        DbHelper.instance.init(this)
        AnalyticsHelper.init(false, AppConfig.ANALYTICS_KEY)
        VisibleObserver.init()
    }

    fun disableSecClipboard() {
        try {
            val clazz = Class.forName("android.sec.clipboard.ClipboardUIManager")
            val m = clazz.getDeclaredMethod("getInstance", Context::class.java)
            // Invokes the static getInstance reflectively with this application as the context; on
            // devices without that class the exception is swallowed and startup continues.
            m.invoke(null, this)
        } catch (e: Exception) {
            // intentionally ignored
        }
    }

    // Intentionally empty.
    fun reserved() { /* no-op placeholder */
    }
}
