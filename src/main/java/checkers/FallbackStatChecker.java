/*
 * Returns the record itself as the non-null result after logging it through StatLog, and never
 * reads the request or the context.
 */
package checkers;

import android.content.Context;
import android.text.TextUtils;

import checker.StatChecker;
import common.StatLog;

/**
 * Takes every non-empty record without a network check.
 */
public class FallbackStatChecker implements StatChecker {

    public static final String TAG = "FallbackStatChecker";

    @Override
    public Object check(Object request, Context context, String record) throws Throwable {
        // Null or empty text gives null, leaving the record stored.
        if (TextUtils.isEmpty(record)) {
            return null;
        }
        StatLog.info(TAG, record);
        return record;
    }
}
