/*
 * Reads device and OS facts from Build, Locale and ActivityManager, returning empty strings
 * instead of null where a value may be missing. getCpuAbi gives the first, preferred entry of
 * SUPPORTED_ABIS. isLimitedMode needs AppContext to be attached.
 */
package app.util

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import java.util.Locale

/**
 * 设备系统信息
 */
object DeviceInfoProvider {

    @JvmStatic
    fun getOsVersion(): String = Build.VERSION.RELEASE ?: ""

    @JvmStatic
    fun getSdkVersion(): Int = Build.VERSION.SDK_INT

    @JvmStatic
    fun getLocale(): String = Locale.getDefault().toString()

    @JvmStatic
    fun getCpuAbi(): String = Build.SUPPORTED_ABIS.firstOrNull() ?: ""

    @JvmStatic
    fun getFingerprint(): String = Build.FINGERPRINT ?: ""

    /**
     * 低内存设备只提供基础图片格式
     */
    @JvmStatic
    fun isLimitedMode(): Boolean {
        // If the service lookup gives no ActivityManager, the device counts as not low-RAM.
        val am = AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return am?.isLowRamDevice ?: false
    }

    @JvmStatic
    fun isAndroidROrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /**
     * Android 7.0 以下直接分享文件路径, 不经 FileProvider
     */
    @JvmStatic
    fun skipFileProvider(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
}
