package app.storage;

/**
 * Clears a system property and always returns an empty string.
 */
public final class SystemPropertyClearer {

    public static String clearProperty(String key) {
        try {
            System.clearProperty(key);
        } catch (Throwable ignored) {
            // Best-effort
        }
        // Returns an empty string even if the property held a value.
        return "";
    }
}
