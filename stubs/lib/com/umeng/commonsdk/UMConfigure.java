// Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common; it fails bytecode verification on a
// JVM): a statistics service, so it only keeps what it is given and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean preInited;
    private static boolean inited;
    private static boolean logEnabled;

    public static void preInit(Context context, String appKey, String channel) {
        preInited = true;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        inited = true;
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }
}
