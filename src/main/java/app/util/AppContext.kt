/*
 * Holds the Application handed to attach, which AppInfo.init calls, and serves it as an
 * Application or a Context under many aliases, both as Java statics and as Kotlin properties.
 * attach must run before any accessor. Until then every accessor throws IllegalStateException,
 * except appContext, which returns null. The version, package, channel and app-id getters delegate
 * to AppInfo.
 */
package app.util

import android.app.Application
import android.content.Context

/**
 * 全局 Application 上下文
 */
object AppContext {

    private var sApplication: Application? = null

    @JvmStatic
    fun attach(application: Application) {
        sApplication = application
    }

    @JvmStatic
    fun getApplication(): Application =
        sApplication ?: throw IllegalStateException("AppContext not attached")

    @JvmStatic
    fun application(): Application = getApplication()

    @JvmStatic
    fun getContext(): Context = getApplication()

    @JvmStatic
    fun get(): Context = getContext()

    @JvmStatic
    fun getAppContext(): Context = getContext()

    @JvmStatic
    fun appContext(): Context? = sApplication

    @JvmStatic
    fun context(): Context = getContext()

    @JvmStatic
    fun ctx(): Context = getContext()

    val context: Context
        /**
         * Renamed for the JVM because the default getter name getContext would clash with the
         * function of that name.
         */
        @JvmName("contextValue") get() = getContext()

    val ctx: Context
        @JvmName("ctxValue") get() = getContext()

    val app: Application
        @JvmName("appValue") get() = getApplication()

    @JvmStatic
    fun getChannel(): String = AppInfo.getChannel()

    @JvmStatic
    fun getVersionName(): String = AppInfo.getVersionName(getContext()) ?: ""

    @JvmStatic
    fun getVersionCode(): Int = AppInfo.getVersionCode(getContext())

    @JvmStatic
    fun getPackageName(): String = AppInfo.getPackageName(getContext())

    @JvmStatic
    fun getAppId(): Int = AppInfo.getAppId()
}
