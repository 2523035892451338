// Stand-in for the 2345 user center SDK (com.usercenter2345): SDK log.
package com.usercenter2345.library1.util;

import android.util.Log;

public class UcLog {

    public static void i(String message) {
        Log.i("UserCenter2345", String.valueOf(message));
    }
}
