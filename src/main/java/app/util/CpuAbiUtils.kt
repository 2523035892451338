package app.util

import android.os.Build

/**
 * CPU 架构判断
 */
object CpuAbiUtils {

    /**
     * 设备支持 64 位 ABI
     */
    @JvmStatic
    fun is64Bit(): Boolean = Build.SUPPORTED_64_BIT_ABIS.isNotEmpty()
}
