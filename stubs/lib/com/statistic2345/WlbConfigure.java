// Stand-in for the 2345 statistics SDK (com.statistic2345, not served): its static configuration.
// The values are kept so the stand-in client can read them; nothing is sent anywhere.
package com.statistic2345;

import com.statistic2345.internal.bean.BeanPrivacy;

import java.util.HashSet;

public class WlbConfigure {

    static boolean debugEnable;
    static boolean policyGranted;
    static String mainChannel;
    static boolean processMonitorEnable;
    static boolean thirdAppsTrafficDataEnable;
    static boolean checkVirtualApkEnable;
    static boolean cheatInstallApkDataEnable;
    static int appArriveIntervalHours;
    static BeanPrivacy privacyConfig;
    static HashSet<String> activityBlackList = new HashSet<>();
    static boolean checkPermissionBeforeCreateUid;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void submitPolicyGrantResult(boolean granted) {
        policyGranted = granted;
    }

    public static void setMainChannel(String channel) {
        mainChannel = channel;
    }

    public static void setProcessMonitorEnable(boolean enable) {
        processMonitorEnable = enable;
    }

    public static void setThirdAppsTrafficDataEnable(boolean enable) {
        thirdAppsTrafficDataEnable = enable;
    }

    public static void setCheckVirtualApkEnable(boolean enable) {
        checkVirtualApkEnable = enable;
    }

    public static void setCheatInstallApkDataEnable(boolean enable) {
        cheatInstallApkDataEnable = enable;
    }

    public static void setAppArriveIntervalHours(int hours) {
        appArriveIntervalHours = hours;
    }

    public static void setPrivacyConfig(BeanPrivacy config) {
        privacyConfig = config;
    }

    public static void setActivityBlackList(HashSet<String> blackList) {
        activityBlackList = blackList == null ? new HashSet<String>() : blackList;
    }

    public static void setCheckPermissionBeforeCreateUid(boolean check) {
        checkPermissionBeforeCreateUid = check;
    }
}
