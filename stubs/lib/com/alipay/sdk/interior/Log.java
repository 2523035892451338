// Stand-in for the Alipay SDK (com.alipay.sdk.interior): the SDK log hook. OooO0O0 is the name the
// app calls it by; lines the stand-in logs go to the installed callback.
package com.alipay.sdk.interior;

public class Log {

    public interface ISdkLogCallback {
        void onLogLine(String line);
    }

    private static volatile ISdkLogCallback callback;

    public static void OooO0O0(ISdkLogCallback logCallback) {
        callback = logCallback;
    }

    public static void line(String line) {
        ISdkLogCallback current = callback;
        if (current != null) {
            current.onLogLine(line);
        }
    }
}
