/*
 * Closing helper for finally blocks. A null array or a null element is skipped, and one failing
 * close does not stop the others from being closed.
 */
package app.util;

import java.io.Closeable;

public class IoUtils {

    /**
     * Closes each non-null stream; a failing close is only printed.
     */
    public static void closeQuietly(Closeable... closeables) {
        if (closeables == null) {
            return;
        }
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
