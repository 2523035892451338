// Stand-in for the 2345 user center SDK (com.usercenter2345): login page statistics, logged only.
package com.usercenter2345.library1.statistics;

import com.usercenter2345.library1.util.UcLog;

public class UcLoginStatisticsUtils {

    public static void sendLoginPageEvent(String page, String type, String event) {
        UcLog.i("loginPageEvent: " + page + "_" + type + "_" + event);
    }
}
