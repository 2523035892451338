/*
 * Gathers device and environment facts for the rest of the app through static getters, many of
 * which fill a public static field on first use and return that field afterwards. Identifiers come
 * from WlbInfoUtils, WlbOAIDUtils and WlbDeviceUtils, using the context held by AppContext, while
 * model, brand and manufacturer checks read Build directly. Each getter decides differently what
 * counts as not yet fetched (null, empty, 0 or -1), so some retry failed lookups and others keep
 * them. Screen sizes are read fresh on every call, from either the real display metrics or the
 * app's resource metrics. LocalCache holds two flags recording whether the UID was empty when
 * markFirstUidState first ran.
 */
package app.device2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.statistic2345.WlbInfoUtils;
import com.statistic2345.util.WlbDeviceUtils;
import com.statistic2345.util.WlbOAIDUtils;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Method;
import java.util.UUID;

import app.util.AppContext;
import app.util.LocalCache;

/**
 * 设备信息
 */
public class DeviceInfo {

    /**
     * Reached by reflection in isYunos because this class is hidden from the public SDK.
     */
    public static final String SYSTEM_PROPERTIES_CLASS = "android.os.SystemProperties";
    public static final String YUNOS_VERSION_PROPERTY = "ro.yunos.version";
    public static final String VM_NAME_PROPERTY = "java.vm.name";
    /**
     * LocalCache keys: FIRST_UID_KEY reads as true by default until markFirstUidState first runs,
     * and FIRST_UID_EMPTY_KEY records whether that run found an empty UID.
     */
    public static final String FIRST_UID_KEY = "key_first_get_uid";
    public static final String FIRST_UID_EMPTY_KEY = "key_first_get_uid_is_empty";
    /**
     * cpu文件过滤
     */
    public static final FileFilter CPU_DIR_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            if (pathname == null) {
                return false;
            }
            String name = pathname.getName();
            if (TextUtils.isEmpty(name)) {
                return false;
            }
            // Accepts "cpu" followed only by digits, so cpu0 and cpu12 pass while cpufreq or
            // cpuidle fail at their fourth character; a bare "cpu" also passes because the loop
            // has nothing to check.
            if (name.startsWith("cpu")) {
                for (int i = 3; i < name.length(); i++) {
                    if (name.charAt(i) < '0' || name.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };
    /**
     * Cached values filled lazily by the getters below; being public, they can also be assigned
     * from outside, which bypasses the lookups.
     */
    public static String androidId;
    public static String mac;
    public static String iccid;
    public static String resolution;
    public static String model;
    public static String brand;
    /**
     * 0 means not yet counted; the -1 failure value from countCpuCores is cached like any real
     * count, so a failed count is not retried.
     */
    public static int cpuCoreCount;
    public static String imsi;
    public static String imei;
    public static String wlbUid;
    public static String wlbUuid;
    public static boolean yunos;
    /**
     * isYunos sets this before the property lookup, so the check runs only on the first call even
     * when the lookup throws.
     */
    public static boolean yunosChecked;
    /**
     * -1 marks "not yet read"; if reading the application info throws, it stays -1 and the next
     * call tries again.
     */
    public static int targetSdkVersion = -1;
    public static String oaid;

    /**
     * Returns 1 only after markFirstUidState has stored the empty-UID flag; before that, or when
     * the first UID was present, it returns 0.
     */
    public static int getFirstUidEmptyFlag() {
        boolean guessFirstUid = LocalCache.getBoolean(FIRST_UID_EMPTY_KEY, false);
        return guessFirstUid ? 1 : 0;
    }

    /**
     * A null result is not cached, so the library is asked again on the next call; callers still
     * get a string, empty when no OAID is known.
     */
    public static String getOaid() {
        if (oaid == null) {
            oaid = WlbOAIDUtils.getOaid();
        }
        return oaid == null ? "" : oaid;
    }

    /**
     * This tests for empty rather than null, so an empty UID is fetched again on every call until
     * a non-empty one arrives.
     */
    public static String getWlbUid() {
        if (TextUtils.isEmpty(wlbUid)) {
            wlbUid = WlbInfoUtils.getWlbUid(AppContext.getContext(), "");
        }
        return wlbUid;
    }

    public static String getWlbUuid() {
        // Only null triggers a lookup, so an empty UUID from the library is kept for the rest of
        // the process; getAndroidId behaves the same way.
        if (wlbUuid == null) {
            wlbUuid = WlbInfoUtils.getWlbUUid(AppContext.getContext(), "");
        }
        return wlbUuid;
    }

    public static String getAndroidId() {
        if (androidId == null) {
            androidId = WlbInfoUtils.getAndroidID(AppContext.getContext(), "");
        }
        return androidId;
    }

    /**
     * CPU核心数
     *
     * @return -1显示CPU采集异常
     */
    public static int getCpuCoreCount() {
        if (cpuCoreCount == 0) {
            cpuCoreCount = countCpuCores();
        }
        return cpuCoreCount;
    }

    public static String getBrand() {
        if (brand == null) {
            brand = Build.BRAND;
        }
        return brand;
    }

    /**
     * getRealMetrics reports the full display including system bars; for a 1080x2340 panel this
     * returns 2340 in either orientation, and getMinScreenSide returns 1080. Any failure returns
     * 0.
     */
    public static int getMaxScreenSide() {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            return Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static int getMinScreenSide() {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getImei() {
        // Empty and null both trigger a fresh lookup, as in getWlbUid and getImsi, so an empty
        // IMEI is not kept.
        if (TextUtils.isEmpty(imei)) {
            imei = WlbInfoUtils.getIMEI(AppContext.getContext(), "");

        }
        return imei;
    }

    public static String getImsi() {
        if (TextUtils.isEmpty(imsi)) {
            imsi = (WlbInfoUtils.getIMSI(AppContext.getContext(), ""));
        }
        return imsi;
    }

    public static String getIccid() {
        // Only null triggers a lookup, so an empty ICCID is cached; getMac follows the same rule.
        if (iccid == null) {
            iccid = WlbInfoUtils.getICCID(AppContext.getContext(), "");
        }
        return iccid;
    }

    public static String getModel() {
        if (model == null) {
            model = Build.MODEL;
        }
        return model;
    }

    public static String getMac() {
        if (mac == null) {
            mac = WlbInfoUtils.getMAC(AppContext.getContext(), "");
        }
        return mac;
    }

    /**
     * 获取网络类型。
     */
    public static String getNetworkType() {
        // Returns null when there is no connected network, when the connection is neither mobile
        // nor Wi-Fi, or when the lookup throws. Mobile subtypes map to generation labels: for
        // example, subtype 13 gives "4G" and an unlisted subtype such as 20 gives "UNKNOWN".
        try {
            ConnectivityManager manager = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    switch (networkInfo.getSubtype()) {
                        case 1: // GPRS
                        case 2: // EDGE
                        case 4: // CDMA
                        case 7: // 1xRTT
                        case 11: // iDEN
                            return "2G";
                        case 3: // UMTS
                        case 5: // EV-DO Rev. 0
                        case 6: // EV-DO Rev. A
                        case 8: // HSDPA
                        case 9: // HSUPA
                        case 10: // HSPA
                        case 12: // EV-DO Rev. B
                        case 14: // eHRPD
                        case 15: // HSPA+
                            return "3G";
                        case 13: // LTE
                            return "4G";
                        default:
                            return "UNKNOWN";
                    }
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "WiFi";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets the number of cores available in this device, across all processors. Requires: Ability to peruse the
     * filesystem at "/sys/devices/system/cpu" returns -1 cpu核数，-1显示采集异常
     */
    public static int countCpuCores() {
        // Each matching cpuN directory counts once, so cpu0 through cpu7 gives 8. If listFiles
        // returns null, reading its length throws into the Throwable catch and -1 is returned.
        int cores = -1;
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            final File[] files = dir.listFiles(CPU_DIR_FILTER);
            cores = files.length;// Return the number of cores (virtual CPU devices)
        } catch (final Throwable ignored) {
        }
        return cores;
    }

    public static String getResolution() {
        // Cached after the first non-null result; the string format is whatever WlbDeviceUtils
        // produces.
        if (resolution == null) {
            resolution = WlbDeviceUtils.getResolution(AppContext.getContext());
        }
        return resolution;
    }

    public static String generateUuid() {
        // A random UUID string is 36 characters including four hyphens; removing them leaves 32
        // hex digits.
        String randomUUID = UUID.randomUUID().toString();
        return randomUUID.replaceAll("-", "");
    }

    public static int getAppScreenHeight() {
        try {
            // Resource display metrics describe the area given to the app, which can be smaller
            // than the real display height returned by getScreenHeight. Any failure returns 0.
            return AppContext.getContext().getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isYunos() {
        if (yunosChecked) {
            return yunos;
        }
        yunosChecked = true;
        String vmName = null;
        String version = null;
        Class<?> systemPropertiesClass;
        try {
            // SystemProperties.get is called reflectively; if the class or method is missing, both
            // values stay null and the result is false.
            systemPropertiesClass = Class.forName(SYSTEM_PROPERTIES_CLASS);
            Method get = systemPropertiesClass.getMethod("get", String.class);
            version = (String) get.invoke(null, YUNOS_VERSION_PROPERTY);
            vmName = (String) get.invoke(null, VM_NAME_PROPERTY);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
        // A match needs either a VM name containing "lemur" in any case or a non-blank version
        // property; the assignment inside each return stores the result for later calls.
        if ((vmName != null && vmName.toLowerCase().contains("lemur")) ||
                (version != null && version.trim().length() > 0)) {
            return (yunos = true);
        } else {
            return (yunos = false);
        }
    }

    public static int getAppScreenWidth() {
        try {
            return AppContext.getContext().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Unlike getMaxScreenSide, this follows the current orientation, so height and width swap when
     * the device rotates.
     */
    public static int getScreenHeight() {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            return displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getScreenWidth() {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getTargetSdkVersion() {
        if (targetSdkVersion == -1) {
            try {
                targetSdkVersion = AppContext.getContext().getApplicationInfo().targetSdkVersion;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return targetSdkVersion;
    }

    /**
     * The empty flag can be set only while FIRST_UID_KEY still reads true, and every call then
     * clears that key. For example, if the first call finds an empty UID, it stores true; a later
     * call with an empty UID leaves the flag as it was.
     */
    public static void markFirstUidState() {
        if (TextUtils.isEmpty(getWlbUid()) && LocalCache.getBoolean(FIRST_UID_KEY, true)) {
            LocalCache.putBoolean(FIRST_UID_EMPTY_KEY, true);
        }
        LocalCache.putBoolean(FIRST_UID_KEY, false);
    }

    /**
     * These manufacturer checks compare Build.MANUFACTURER ignoring case, so differently cased
     * values still match.
     */
    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isLenovo() {
        return "lenovo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Android 6.0 以下没有运行时权限对应的 AppOps 检查
     */
    public static boolean isOpsCheckSkipped() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * MIUI 上运行时权限与 AppOps 结果可能不一致, 需要再次确认
     */
    public static boolean needsRecheckOnQuery() {
        return isXiaomi();
    }

    /**
     * Applies the same manufacturer test as needsRecheckOnQuery to the permission request path.
     */
    public static boolean needsRecheckOnRequest() {
        return isXiaomi();
    }

    /**
     * Android 10 起 getCellLocation 需要精确定位权限, 不再用于判断
     */
    public static boolean useCellLocation() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }
}
