package checker;

import android.content.Context;

/**
 * Delivers one stat record. A non-null result means the record was taken and may be removed from
 * the store; null keeps it for a later try.
 */
public interface StatChecker {

    Object check(Object request, Context context, String record) throws Throwable;
}
