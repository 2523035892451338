/*
 * Reads OS identification values by reflection and caches them in public static fields so that a
 * successful lookup is not repeated. getSystemProperty wraps the hidden SystemProperties getter,
 * and getOsName calls a vendor build class. Both swallow every Throwable and fall back to a
 * default or an empty string, which isHarmony then compares with OS_HARMONY.
 */
package app.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

import log.LogUtil;

public class HarmonyHelper {

    public static final String OS_HARMONY = "harmony";
    public static final String TAG = "HarmonyHelper";
    public static String harmonyVersion;
    public static String osName;

    public static String getSystemProperty(String property, String defaultValue) {
        try {
            Class clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            // The receiver argument is ignored for a static method; an empty or null value keeps
            // the caller's default.
            String value = (String) method.invoke(clazz, property);
            if (!TextUtils.isEmpty(value)) {
                defaultValue = value;
            }
        } catch (Throwable t) {
        }
        return defaultValue;
    }

    /**
     * @return 鸿蒙版本号
     */
    public static String getHarmonyVersion() {
        // An empty string is cached like a real version, because only null triggers the lookup.
        if (harmonyVersion != null) {
            return harmonyVersion;
        }

        String harmonyOsv = getSystemProperty("hw_sc.build.platform.version", "");
        LogUtil.d(TAG, "harmonyOsv: " + harmonyOsv);
        harmonyVersion = harmonyOsv;
        return harmonyVersion;
    }

    /**
     * 是否为鸿蒙系统
     */
    public static boolean isHarmony() {
        return OS_HARMONY.equals(getOsName());
    }

    public static String getOsName() {
        if (osName != null) {
            return osName;
        }
        // This local shadows the static field, hence the explicit HarmonyHelper.osName assignment
        // below; a missing vendor class leaves it empty, which is cached and makes isHarmony
        // false.
        String osName = "";
        try {
            Class clazz = Class.forName("com.huawei.system.BuildEx");
            Method method = clazz.getMethod("getOsBrand");
            String result = (String) method.invoke(clazz);
            LogUtil.d(TAG, "osName: " + result);
            osName = result;
        } catch (Throwable e) {
        }
        HarmonyHelper.osName = osName;
        return osName;
    }
}
