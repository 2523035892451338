/*
 * Forwards env switch messages to LogUtil.d, tagged EnvSwitcher unless another tag is given.
 */
package log;

/**
 * 环境切换日志, 仅在调试时输出
 */
public final class EnvLog {

    private static final String TAG = "EnvSwitcher";

    private EnvLog() {
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        LogUtil.d(tag, msg);
    }
}
