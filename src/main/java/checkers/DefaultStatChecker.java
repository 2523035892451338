/*
 * Takes a record only when ConnectivityManager reports an active, connected network. It logs the
 * record through StatLog and returns the record itself as the non-null result.
 */
package checkers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import checker.StatChecker;
import common.StatLog;

/**
 * Takes a record only while the device is online; offline records stay queued.
 */
public class DefaultStatChecker implements StatChecker {

    public static final String TAG = "DefaultStatChecker";

    @Override
    public Object check(Object request, Context context, String record) throws Throwable {
        // A null context or an empty record gives null, so the record stays stored.
        if (context == null || TextUtils.isEmpty(record)) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            StatLog.debug(TAG, "offline, keep " + record);
            return null;
        }
        StatLog.info(TAG, record);
        return record;
    }
}
