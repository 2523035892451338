/*
 * Treats a null collection as empty, so callers need no separate null check.
 */
package app.util;

import java.util.Collection;

/**
 * 集合判空
 */
public class MapUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
