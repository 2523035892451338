/*
 * Tells whether the code runs in the app's main process by comparing the current process name with
 * the package name.
 */
package process

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import app.util.AppContext

/**
 * 进程判断
 */
object ProcessHelper {

    /**
     * 当前进程名与包名相同即为主进程；取不到进程名时按主进程处理
     */
    @JvmStatic
    fun isMainProcess(): Boolean {
        val context = AppContext.getContext()
        val processName = getCurrentProcessName(context) ?: return true
        return processName == context.packageName
    }

    @JvmStatic
    fun getCurrentProcessName(context: Context): String? {
        // From API 28 the name comes from Application.getProcessName; earlier, the running
        // processes are searched for this pid, giving null when the ActivityManager or a match is
        // missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        val pid = Process.myPid()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return null
        return am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
    }
}
