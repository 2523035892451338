// Stand-in for the 2345 upgrade SDK (com.upgrade2345, not served): there is no upgrade server, so a
// check always finds no new version; a manual check tells the user so.
package com.upgrade2345.upgradecore.manager;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.upgrade2345.upgradecore.config.UpgradeConfig;

public class UpgradeManager {

    private static Application application;
    private static UpgradeConfig config;
    private static boolean debug;

    public static void init(Application app, boolean isDebug, UpgradeConfig upgradeConfig) {
        if (app == null || upgradeConfig == null) {
            throw new IllegalArgumentException("application and config are required");
        }
        application = app;
        debug = isDebug;
        config = upgradeConfig;
    }

    public static boolean isInitialized() {
        return application != null && config != null;
    }

    public static void checkUpdate(final Context context, boolean manual) {
        if (!isInitialized() || context == null || !manual) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
