// Stand-in for the 2345 statistics SDK (com.statistic2345, not served): SDK entry point.
// The client only logs events (when debug is on) and keeps the last ones in memory; nothing leaves the device.
package com.statistic2345;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WlbStatistic {

    private static final String TAG = "WlbStatistic";
    private static final int MAX_EVENTS = 200;

    private static Client client;

    public static synchronized void init(Application application) {
        if (client == null && application != null) {
            client = new Client();
        }
    }

    /**
     * Null until init has run, as the callers expect.
     */
    public static synchronized IWlbClient getAppClient(Context context) {
        return client;
    }

    static final class Client implements IWlbClient {
        int versionCode;
        String versionName;
        final List<String> events = new ArrayList<>();

        @Override
        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        @Override
        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        @Override
        public synchronized void onEvent(String eventId) {
            if (eventId == null) {
                return;
            }
            if (events.size() >= MAX_EVENTS) {
                events.remove(0);
            }
            events.add(eventId);
            if (WlbConfigure.debugEnable) {
                Log.d(TAG, "onEvent " + eventId);
            }
        }
    }
}
