/*
 * Keeps app identity values set at startup and reads package and version data from PackageManager.
 * For the package name and the version name, a non-empty value that was set wins over the
 * installed package's data. Product, app name, app id and channel are only what was set: empty or
 * 0 by default. A lookup of a missing package gives null, 0 or false instead of throwing. init
 * only attaches the Application to AppContext.
 */
package app.util

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * 应用信息: 启动时设置的产品信息, 以及从 PackageManager 读取的包信息
 */
object AppInfo {

    private var product: String = ""
    private var appName: String = ""
    private var packageName: String = ""
    private var appId: Int = 0
    private var versionName: String = ""
    private var channel: String = ""

    @JvmStatic
    fun init(application: Application) {
        AppContext.attach(application)
    }

    @JvmStatic
    fun setProduct(product: String) {
        this.product = product
    }

    @JvmStatic
    fun getProduct(): String = product

    @JvmStatic
    fun setAppName(appName: String) {
        this.appName = appName
    }

    @JvmStatic
    fun getAppName(): String = appName

    @JvmStatic
    fun setPackageName(packageName: String) {
        this.packageName = packageName
    }

    @JvmStatic
    fun setAppId(appId: Int) {
        this.appId = appId
    }

    @JvmStatic
    fun getAppId(): Int = appId

    @JvmStatic
    fun setVersionName(versionName: String) {
        this.versionName = versionName
    }

    @JvmStatic
    fun setChannel(channel: String) {
        this.channel = channel
    }

    @JvmStatic
    fun getChannel(): String = channel

    @JvmStatic
    fun getPackageName(context: Context): String =
        if (packageName.isNotEmpty()) packageName else context.packageName

    @JvmStatic
    fun getVersionName(context: Context): String? =
        if (versionName.isNotEmpty()) versionName else getVersionName(context, context.packageName)

    /**
     * Unlike the version name, this is always read from the installed package.
     */
    @JvmStatic
    fun getVersionCode(context: Context): Int = getVersionCode(context, context.packageName)

    @JvmStatic
    fun getVersionName(context: Context, pkg: String?): String? {
        return try {
            // The versionName of a PackageInfo may itself be null, hence the nullable return.
            context.packageManager.getPackageInfo(pkg ?: "", 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    @JvmStatic
    fun getVersionCode(context: Context, pkg: String?): Int {
        return try {
            val info = context.packageManager.getPackageInfo(pkg ?: "", 0)
            // longVersionCode exists from API 28 (P). toInt keeps only the low 32 bits, dropping
            // versionCodeMajor, so 0x1_0000_0005 becomes 5.
            if (Build.VERSION.SDK_INT >= 28) info.longVersionCode.toInt() else @Suppress("DEPRECATION") info.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
    }

    @JvmStatic
    fun isAppInstalled(context: Context, pkg: String?): Boolean {
        // A null or empty name gives false without asking PackageManager.
        if (pkg.isNullOrEmpty()) return false
        return try {
            context.packageManager.getPackageInfo(pkg, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun isInstalled(context: Context, pkg: String?): Boolean = isAppInstalled(context, pkg)
}
